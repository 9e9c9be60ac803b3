// Stand-in for the host's DynamicObject: keeps one value per property of its DynamicObjectType, read and written by name (a dotted name walks into a referenced object).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private final IObjectStorage storage = new IObjectStorage() {
        @Override
        public Object getLocalValue(IDataEntityProperty property) {
            return values.get(property.getName());
        }

        @Override
        public void setLocalValue(IDataEntityProperty property, Object value) {
            values.put(property.getName(), value);
        }
    };

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).getDefaultValue() != null) {
                values.put(p.getName(), ((DynamicSimpleProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pkValue) {
        this(type);
        setPkValue(pkValue);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public IObjectStorage getDataStorage() {
        return storage;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    private DynamicProperty requireProperty(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("Property " + name + " is not in entity type " + type.getName());
        }
        return p;
    }

    public boolean containsProperty(String name) {
        int dot = name.indexOf('.');
        return type.getProperty(dot < 0 ? name : name.substring(0, dot)) != null;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return requireProperty(name).getValue(this);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }

    public Object get(int index) {
        return type.getProperties().get(index).getValue(this);
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object ref = get(name.substring(0, dot));
            if (ref instanceof DynamicObject) {
                ((DynamicObject) ref).set(name.substring(dot + 1), value);
                return;
            }
        }
        requireProperty(name).setValue(this, value);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getPrimaryKey();
        return pk == null ? null : pk.getValue(this);
    }

    public void setPkValue(Object pkValue) {
        IDataEntityProperty pk = type.getPrimaryKey();
        if (pk != null) {
            pk.setValue(this, pkValue);
        }
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
