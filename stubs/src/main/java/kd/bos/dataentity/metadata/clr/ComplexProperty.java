// Stand-in for the host's ComplexProperty: one nested DC bean.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class ComplexProperty extends DataEntityProperty implements IComplexProperty {
    private final Class<?> complexClass;

    public ComplexProperty(String name, Method getter, Method setter, DataEntityType parent, Class<?> complexClass) {
        super(name, getter, setter, parent);
        this.complexClass = complexClass;
    }

    @Override
    public IDataEntityType getComplexType() {
        return OrmUtils.getDataEntityType(complexClass);
    }
}
