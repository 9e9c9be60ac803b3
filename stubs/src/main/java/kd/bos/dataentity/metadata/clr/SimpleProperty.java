// Stand-in for the host's SimpleProperty: a plain value of a DC bean.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class SimpleProperty extends DataEntityProperty implements ISimpleProperty {
    private final boolean primaryKey;

    public SimpleProperty(String name, Method getter, Method setter, DataEntityType parent, boolean primaryKey) {
        super(name, getter, setter, parent);
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    @Override
    public int getDbType() {
        return DynamicSimpleProperty.dbTypeOf(getPropertyType());
    }
}
