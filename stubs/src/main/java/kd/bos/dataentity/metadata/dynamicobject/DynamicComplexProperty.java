// Stand-in for the host's DynamicComplexProperty: a property holding one referenced DynamicObject, with an optional id property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private static final long serialVersionUID = 1L;

    protected IDataEntityType complexType;
    protected DynamicSimpleProperty refIdProp;
    protected String refIdPropName;

    public DynamicComplexProperty() {
        this.propertyType = DynamicObject.class;
    }

    public DynamicComplexProperty(String name, IDataEntityType complexType) {
        super(name, DynamicObject.class);
        this.complexType = complexType;
    }

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return (DynamicObjectType) getComplexType();
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
        if (refIdProp != null) {
            this.refIdPropName = refIdProp.getName();
        }
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    /** Setting the referenced object also writes its primary key into the id property, when there is one. */
    @Override
    public void setValue(Object dataEntity, Object value) {
        super.setValue(dataEntity, value);
        DynamicObject obj = (DynamicObject) dataEntity;
        if (refIdPropName != null && obj.getDynamicObjectType().getProperty(refIdPropName) != null) {
            Object pk = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : null;
            obj.getDynamicObjectType().getProperty(refIdPropName).setValue(obj, pk);
        }
    }
}
