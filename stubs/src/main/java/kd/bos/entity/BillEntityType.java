// Stand-in for the host's BillEntityType: a bill's type, with its bill-number field and the forms its references read from.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public class BillEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    protected List<RefPropType> refPropTypes = new ArrayList<>();
    private String billNo;

    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /** Records a referenced form and the properties read from it (filled while the bill's metadata is built). */
    public void addRefPropType(RefPropType refPropType) {
        refPropTypes.add(refPropType);
    }

    /**
     * Loads every referenced form from EntityMetadataCache by its number (a missing one throws its
     * "bos.metaNotFound" error) and fills the reference types of this bill's properties from them.
     */
    public synchronized void endInit() {
        Map<String, DynamicObjectType> dependencys = new HashMap<>();
        for (RefPropType r : refPropTypes) {
            dependencys.put(r.getId(), EntityMetadataCache.getDataEntityType(NcEntityTypeUtil.getRealBillEntityNumber(r.getId())));
        }
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof IComplexProperty) {
                IDataEntityType t = ((IComplexProperty) p).getComplexType();
                if (t instanceof DynamicObjectType && dependencys.containsKey(t.getName())) {
                    fillRefType((DynamicObjectType) t, dependencys);
                }
            }
        }
    }

    /** Gives a reference type the table, route and caption of the form it stands for, where it has none. */
    protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> dependencys) {
        DynamicObjectType source = dependencys.get(type.getName());
        if (source == null || source == type) {
            return;
        }
        if (type.getAlias() == null) {
            type.setAlias(source.getAlias());
        }
        if (type.getDBRouteKey() == null) {
            type.setDBRouteKey(source.getDBRouteKey());
        }
        if (type.getDisplayName() == null) {
            type.setDisplayName(source.getDisplayName());
        }
    }
}
