// Stand-in for the host's SerializationUtils: JSON text to and from objects via fastjson (DynamicObjects are written as maps of their values).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    @SuppressWarnings("rawtypes")
    public static List fromJsonStringToList(String json, Class cls) {
        return JSON.parseArray(json, cls);
    }

    private static Object plain(Object obj) {
        if (obj instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) obj;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty p : d.getDynamicObjectType().getProperties()) {
                map.put(p.getName(), plain(d.get(p)));
            }
            return map;
        }
        if (obj instanceof Collection && ((Collection<?>) obj).stream().anyMatch(o -> o instanceof DynamicObject)) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) obj) {
                list.add(plain(o));
            }
            return list;
        }
        return obj;
    }
}
