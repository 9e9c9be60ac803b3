// Stand-in for the host's AssociationServiceHelper: finds the reference field of the referenced bill that points back at a form (a two-way association).
package kd.bos.nocode.servicehelper;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.nocode.property.INoCodeRefBillProp;

public final class AssociationServiceHelper {

    private AssociationServiceHelper() {
    }

    /**
     * (true, key) when the field references a bill that has a reference field ("key") back to
     * entityId; (false, null) otherwise.
     */
    public static Tuple<Boolean, String> existAssociation(String entityId, String fieldKey) {
        try {
            IDataEntityProperty field = EntityMetadataCache.getDataEntityType(entityId).findProperty(fieldKey);
            if (field instanceof INoCodeRefBillProp) {
                MainEntityType target = EntityMetadataCache.getDataEntityType(((INoCodeRefBillProp) field).getBillEntityNumber());
                for (IDataEntityProperty p : target.getProperties()) {
                    if (p instanceof INoCodeRefBillProp
                        && entityId.equalsIgnoreCase(((INoCodeRefBillProp) p).getBillEntityNumber())) {
                        return new Tuple<>(Boolean.TRUE, p.getName());
                    }
                }
            }
        } catch (RuntimeException e) {
            // unknown form or field: no association
        }
        return new Tuple<>(Boolean.FALSE, null);
    }
}
