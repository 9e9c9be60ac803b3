// Stand-in for the host's DynamicSimpleProperty: a plain-valued property with an optional default value and primary-key flag.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.RowOperateType;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;

    protected Object defaultValue;
    protected boolean primaryKey;
    protected int dbType;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue, boolean primaryKey) {
        this(name, propertyType, defaultValue);
        this.primaryKey = primaryKey;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The set java.sql.Types code, else the one that fits the property type. */
    @Override
    public int getDbType() {
        return dbType != 0 ? dbType : dbTypeOf(getPropertyType());
    }

    public static int dbTypeOf(Class<?> type) {
        if (type == Long.class || type == long.class) {
            return java.sql.Types.BIGINT;
        }
        if (type == Integer.class || type == int.class) {
            return java.sql.Types.INTEGER;
        }
        if (type == java.math.BigDecimal.class) {
            return java.sql.Types.DECIMAL;
        }
        if (type == Boolean.class || type == boolean.class) {
            return java.sql.Types.CHAR;
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            return java.sql.Types.TIMESTAMP;
        }
        return java.sql.Types.VARCHAR;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    /** Not kept: nothing here reads it. */
    public void setSysField(boolean sysField) {
    }

    /** The value written to the database when the entity is saved: the stored value. */
    public Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type) {
        return getValue(dataEntity);
    }
}
