// Stand-in for the host's RowDataModel: reads field values for one row of an entity, walking up to parent rows for outer fields.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entityKey;
    private DynamicObject rowContext;

    public RowDataModel(String entityKey, MainEntityType mainType) {
        this.entityKey = entityKey;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    /** The field's value in the current row, or in the nearest parent row that has the field. */
    public Object getValue(String name) {
        String head = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        Object row = rowContext;
        while (row instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) row;
            if (obj.getDynamicObjectType().getProperty(head) != null) {
                return obj.get(name);
            }
            row = obj.getParent();
        }
        return null;
    }
}
