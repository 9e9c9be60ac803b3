// Stand-in for the host's DataEntityProperty: a DC property of an annotated bean class, read through its getter and written through its setter.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DataEntityProperty implements IDataEntityProperty {
    private final String name;
    private final Method getter;
    private final Method setter;
    private final DataEntityType parent;

    protected DataEntityProperty(String name, Method getter, Method setter, DataEntityType parent) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    @Override
    public Class<?> getPropertyType() {
        return getter.getReturnType();
    }

    public Type getGenericPropertyType() {
        return getter.getGenericReturnType();
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public boolean isDbIgnore() {
        return true;
    }

    public boolean isReadOnly() {
        return setter == null;
    }

    /** The text of the getter's @DefaultValueAttribute, or null. */
    public String getDefaultValue() {
        DefaultValueAttribute dv = getter.getAnnotation(DefaultValueAttribute.class);
        return dv == null ? null : dv.value();
    }

    @Override
    public Object getValue(Object dataEntity) {
        try {
            return getter.invoke(dataEntity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + name + " of " + parent.getName(), e);
        }
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        if (setter == null) {
            throw new IllegalStateException("Property " + name + " of " + parent.getName() + " has no setter");
        }
        try {
            setter.invoke(dataEntity, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot write " + name + " of " + parent.getName(), e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
