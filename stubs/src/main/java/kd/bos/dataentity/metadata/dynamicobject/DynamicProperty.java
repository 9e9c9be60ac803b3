// Stand-in for the host's DynamicProperty: a named, aliased property of a DynamicObjectType that reads and writes the value kept in a DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected String alias;
    protected LocaleString displayName;
    protected boolean dbIgnore;
    protected String tableGroup;
    protected Class<?> propertyType = Object.class;
    protected DynamicObjectType parent;
    private final Map<String, Object> customProperties = new HashMap<>();

    protected DynamicProperty() {
    }

    protected DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        if (propertyType != null) {
            this.propertyType = propertyType;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public Object getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public void setCustomProperty(String key, Object value) {
        customProperties.put(key, value);
    }

    @Override
    public Object getValue(Object dataEntity) {
        return getValueFast(dataEntity);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        setValueFast(dataEntity, value);
    }

    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).getDataStorage().getLocalValue(this);
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).getDataStorage().setLocalValue(this, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
