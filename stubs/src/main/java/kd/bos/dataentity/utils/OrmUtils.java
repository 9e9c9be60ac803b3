// Stand-in for the host's OrmUtils: builds (once per class) the DC entity type of an annotated bean class.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {
    private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        DataEntityType t = TYPES.get(cls);
        if (t == null) {
            t = new DataEntityType(cls);
            TYPES.putIfAbsent(cls, t);
        }
        return t;
    }
}
