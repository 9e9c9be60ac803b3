// Stand-in for the host's NcLocalCacheUtil: a cache that lives as long as the current RequestContext.
package kd.bos.nocode.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import kd.bos.context.RequestContext;

public final class NcLocalCacheUtil {

    private static final Map<RequestContext, Map<String, Map<String, Object>>> CACHES = new WeakHashMap<>();

    private NcLocalCacheUtil() {
    }

    /** The value cached under type and key for this request, computed by creator on first use. */
    public static synchronized Object getOrCreateTransient(String type, String key, Function<String, Object> creator) {
        Map<String, Map<String, Object>> cache = CACHES.computeIfAbsent(RequestContext.get(), rc -> new HashMap<>());
        Map<String, Object> values = cache.computeIfAbsent(type, t -> new HashMap<>());
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object value = creator.apply(key);
        values.put(key, value);
        return value;
    }
}
