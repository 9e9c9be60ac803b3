// Stand-in for the host's JsonUtil: JSON text from an object and a map back from JSON text (fastjson).
package kd.bos.nocode.restapi.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static String format(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static Map<String, Object> parseJson2Map(String json) {
        return JSON.parseObject(json, new TypeReference<LinkedHashMap<String, Object>>() {
        });
    }
}
