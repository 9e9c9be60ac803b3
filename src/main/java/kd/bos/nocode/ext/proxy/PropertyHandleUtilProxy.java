package kd.bos.nocode.ext.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.property.INoCodeRefBillProp;

/**
 * 属性值处理工具代理：把数据包转换成 Map 列表。
 */
public class PropertyHandleUtilProxy {

    private static final String ID_SUFFIX = ".id";

    private PropertyHandleUtilProxy() {
    }

    /**
     * One mutable map per row, in row order (null rows are skipped). Each map holds the row's
     * primary key under its own name and every requested field the row's type can resolve (a
     * dotted name walks into the referenced object). Values are made displayable: a locale text
     * gives its current-language text, a reference gives its display text and adds
     * "&lt;field&gt;.id" with the referenced primary key, a collection gives the comma-joined display
     * texts of its rows, one piece per row (NoCodeMulRefBillEdit counts the pieces against the
     * field's maximum). The root "$" stands for the row itself.
     */
    public static List<Map<String, Object>> toMapListRoot(String entityName, String root, DynamicObject[] rows,
                                                          Set<String> fields) {
        List<Map<String, Object>> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            if (row == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            IDataEntityProperty pk = row.getDataEntityType().getPrimaryKey();
            if (pk != null) {
                map.put(pk.getName(), row.getPkValue());
            }
            if (fields != null) {
                for (String field : fields) {
                    if (StringUtils.isBlank(field)) {
                        continue;
                    }
                    putField(map, row, field.trim());
                }
            }
            result.add(map);
        }
        return result;
    }

    private static void putField(Map<String, Object> map, DynamicObject row, String field) {
        Object value = row;
        IDataEntityProperty prop = null;
        for (String seg : field.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                // the path runs past a null or simple value
                if (prop == null) {
                    return;
                }
                map.put(field, null);
                return;
            }
            DynamicObject obj = (DynamicObject) value;
            // the row's own property only: findProperty would also reach into entries
            prop = obj.getDynamicObjectType().getProperty(seg);
            if (prop == null) {
                return;
            }
            value = obj.get(seg);
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            map.put(field + ID_SUFFIX, ref.getPkValue());
            map.put(field, displayText(ref, prop));
        } else {
            map.put(field, toPlain(value, prop));
        }
    }

    private static Object toPlain(Object value, IDataEntityProperty prop) {
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream()
                    .map(item -> item instanceof DynamicObject ? rowText((DynamicObject) item) : toPlain(item, prop))
                    .map(v -> v == null ? "" : v.toString())
                    .collect(Collectors.joining(","));
        }
        return value;
    }

    /**
     * A row of a multi-select collection shows its referenced object (the "fbasedataid" link) when
     * it has one, otherwise its own display text; a blank text gives the primary key, so that every
     * row stays one piece of the joined value.
     */
    private static Object rowText(DynamicObject item) {
        Object text;
        Object pk;
        if (item.getDynamicObjectType().getProperty("fbasedataid") != null) {
            Object ref = item.get("fbasedataid");
            pk = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            text = ref instanceof DynamicObject ? displayText((DynamicObject) ref, null) : toPlain(ref, null);
        } else {
            pk = item.getPkValue();
            text = displayText(item, null);
        }
        return text == null || StringUtils.isBlank(text.toString()) ? pk : text;
    }

    /**
     * The referenced object's main display property (for a no-code reference), else its "name", else
     * its "number", else its primary key.
     */
    private static Object displayText(DynamicObject ref, IDataEntityProperty prop) {
        DynamicObjectType type = ref.getDynamicObjectType();
        List<String> candidates = new ArrayList<>(3);
        if (prop instanceof INoCodeRefBillProp) {
            candidates.add(((INoCodeRefBillProp) prop).getMainDisplayProperty());
        }
        candidates.add("name");
        candidates.add("number");
        for (String name : candidates) {
            if (StringUtils.isNotBlank(name) && type.getProperty(name) != null) {
                Object v = toPlain(ref.get(name), null);
                if (v != null && !(v instanceof DynamicObject)) {
                    return v;
                }
            }
        }
        return ref.getPkValue();
    }
}
