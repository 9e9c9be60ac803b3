// Stand-in for the host's DcJsonSerializer: turns DC beans into maps (JSON) and back; each object map names its type under "_Type_", resolved through the binder.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcJsonSerializer {
    public static final String TYPE_KEY = "_Type_";

    private final DcBinder binder;
    private boolean localeValueFull;

    public DcJsonSerializer(DcBinder binder) {
        this.binder = binder;
    }

    /** With true a multilingual text is written as its whole language map, otherwise as the current language's text. */
    public void setIsLocaleValueFull(boolean full) {
        this.localeValueFull = full;
    }

    /** Writes every property of the object whose value is set and differs from its declared default; base is not used. */
    public Map<String, Object> serializeToMap(Object obj, Object base) {
        if (obj == null) {
            return null;
        }
        IDataEntityType type = binder.getDataEntityType(obj);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE_KEY, binder.bindToName(type));
        for (IDataEntityProperty p : type.getProperties()) {
            Object value = p.getValue(obj);
            if (value == null) {
                continue;
            }
            if (p instanceof ICollectionProperty) {
                List<Object> items = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    items.add(serializeToMap(item, null));
                }
                map.put(p.getName(), items);
            } else if (p instanceof IComplexProperty) {
                map.put(p.getName(), serializeToMap(value, null));
            } else if (value instanceof ILocaleValue) {
                ILocaleValue lv = (ILocaleValue) value;
                map.put(p.getName(), localeValueFull ? new LinkedHashMap<>(lv) : lv.getLocaleValue());
            } else {
                String def = p instanceof DataEntityProperty ? ((DataEntityProperty) p).getDefaultValue() : null;
                if (def == null || !def.equals(String.valueOf(value))) {
                    map.put(p.getName(), value);
                }
            }
        }
        return map;
    }

    /** Fills entity (or a new object of the type the map names) from the map. */
    public Object deserializeFromMap(Map<String, Object> map, Object entity) {
        IDataEntityType type = null;
        Object typeName = map.get(TYPE_KEY);
        if (typeName != null) {
            type = binder.bindToType(typeName.toString());
        }
        if (type == null && entity != null) {
            type = binder.getDataEntityType(entity);
        }
        if (type == null) {
            type = binder.getDefaultType();
        }
        return read(map, type, entity);
    }

    @SuppressWarnings("unchecked")
    private Object read(Map<String, Object> map, IDataEntityType defaultType, Object entity) {
        IDataEntityType type = defaultType;
        Object typeName = map.get(TYPE_KEY);
        if (typeName != null && binder.bindToType(typeName.toString()) != null) {
            type = binder.bindToType(typeName.toString());
        }
        if (type == null) {
            throw new IllegalArgumentException("Unknown DC type " + typeName);
        }
        Object obj = entity != null && type instanceof DataEntityType && ((DataEntityType) type).getObjectType().isInstance(entity)
                ? entity : type.createInstance();
        for (IDataEntityProperty p : type.getProperties()) {
            if (!map.containsKey(p.getName())) {
                continue;
            }
            Object raw = map.get(p.getName());
            boolean readOnly = p instanceof DataEntityProperty && ((DataEntityProperty) p).isReadOnly();
            if (p instanceof ICollectionProperty) {
                IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
                Collection<Object> target = (Collection<Object>) p.getValue(obj);
                if (target == null) {
                    target = new ArrayList<>();
                    p.setValue(obj, target);
                }
                target.clear();
                if (raw != null) {
                    for (Object item : (Collection<?>) raw) {
                        target.add(item instanceof Map ? read((Map<String, Object>) item, itemType, null) : item);
                    }
                }
            } else if (readOnly) {
                continue;
            } else if (p instanceof IComplexProperty) {
                p.setValue(obj, raw instanceof Map
                        ? read((Map<String, Object>) raw, ((IComplexProperty) p).getComplexType(), null) : null);
            } else {
                Type target = p instanceof DataEntityProperty ? ((DataEntityProperty) p).getGenericPropertyType() : p.getPropertyType();
                Object value = convert(raw, target);
                if (value != null || !p.getPropertyType().isPrimitive()) {
                    p.setValue(obj, value);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object raw, Type target) {
        if (raw == null) {
            return null;
        }
        if (target instanceof Class && LocaleString.class.isAssignableFrom((Class<?>) target)) {
            return raw instanceof Map ? LocaleString.fromMap((Map<String, String>) raw) : new LocaleString(raw.toString());
        }
        if (target instanceof Class && ((Class<?>) target).isInstance(raw)) {
            return raw;
        }
        if (target == String.class) {
            return raw instanceof Map || raw instanceof Collection ? JSON.toJSONString(raw) : raw.toString();
        }
        return JSON.parseObject(JSON.toJSONString(raw), target);
    }
}
