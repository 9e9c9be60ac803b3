// Stand-in for the host's BillEntity: the root designer item of a bill entity; it makes the runtime bill type and names the forms its reference fields point to.
package kd.bos.metadata.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.businessfield.RefBillField;

public class BillEntity extends EntityItem<MainEntityType> {
    private static final long serialVersionUID = 1L;

    protected MainEntityType createDataEntityType() {
        return new BillEntityType();
    }

    /** Adds, per referenced form id, the display property of each reference field of this entity. */
    public void addRefPropTypes(Map<String, Set<String>> refObjectProps) {
        if (entityMetadata == null) {
            return;
        }
        for (EntityItem<?> item : entityMetadata.getItems()) {
            if (item instanceof RefBillField) {
                RefBillField field = (RefBillField) item;
                String billEntityId = field.getBillEntityId();
                if (billEntityId != null && !billEntityId.isEmpty()) {
                    Set<String> props = refObjectProps.computeIfAbsent(billEntityId, k -> new HashSet<>());
                    if (field.getDisplayProp() != null && !field.getDisplayProp().isEmpty()) {
                        props.add(field.getDisplayProp());
                    }
                }
            }
        }
    }
}
