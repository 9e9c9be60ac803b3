// Stand-in for the host's DynamicCollectionProperty: a property holding the rows (DynamicObjectCollection) of its item type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private static final long serialVersionUID = 1L;

    protected DynamicObjectType itemType;

    public DynamicCollectionProperty() {
        this.propertyType = DynamicObjectCollection.class;
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    /** The rows are created empty on first read. */
    @Override
    public Object getValueFast(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        Object value = super.getValueFast(obj);
        if (value == null) {
            value = new DynamicObjectCollection(itemType, obj);
            super.setValueFast(obj, value);
        }
        return value;
    }
}
