// Stand-in for the host's EntityMetadataCache: an in-memory registry of runtime entity types by form number.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** Registers (or replaces) the runtime type of a form under its name. */
    public static void putDataEntityType(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Throws a KDException with code "bos.metaNotFound" when no type is registered under the number. */
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = number == null ? null : TYPES.get(number);
        if (type == null) {
            throw new KDException(new ErrorCode("bos.metaNotFound", "metadata not found: " + number));
        }
        return type;
    }
}
