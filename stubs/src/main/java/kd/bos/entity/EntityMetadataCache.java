// Stand-in for the host's EntityMetadataCache: an in-memory registry of runtime entity types by form number, holding the host's attachment form bd_attachment from the start.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    static {
        BasedataEntityType attachment = new BasedataEntityType();
        attachment.setName("bd_attachment");
        addProperties(attachment, LongProp::new, "id", "size", "creator");
        addProperties(attachment, TextProp::new, "uid", "name", "url", "type", "description", "filesource", "number", "status");
        addProperties(attachment, IntegerProp::new, "sort", "tempfile");
        addProperties(attachment, DateTimeProp::new, "createtime", "modifytime");
        ((LongProp) attachment.getProperty("id")).setPrimaryKey(true);
        putDataEntityType(attachment);
    }

    private EntityMetadataCache() {
    }

    /** Registers (or replaces) the runtime type of a form under its name. */
    public static void putDataEntityType(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Drops the runtime type of a form (the form was deleted). */
    public static void removeDataEntityType(String number) {
        TYPES.remove(number);
    }

    private static void addProperties(MainEntityType type, Supplier<FieldProp> kind, String... names) {
        for (String name : names) {
            FieldProp p = kind.get();
            p.setName(name);
            type.addProperty(p);
        }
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
