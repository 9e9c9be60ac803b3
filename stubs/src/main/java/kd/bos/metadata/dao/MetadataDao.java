// Stand-in for the host's MetadataDao: the designer metadata store, an in-memory registry filled by MetadataWriter.save.
package kd.bos.metadata.dao;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final Map<MetaCategory, Map<String, AbstractMetadata>> BY_ID = new EnumMap<>(MetaCategory.class);
    private static final Map<String, String> MODEL_TYPES = new ConcurrentHashMap<>();

    static {
        for (MetaCategory category : MetaCategory.values()) {
            BY_ID.put(category, new ConcurrentHashMap<>());
        }
    }

    private MetadataDao() {
    }

    static void store(MetaCategory category, AbstractMetadata meta, String modelType) {
        BY_ID.get(category).put(meta.getId(), meta);
        if (category == MetaCategory.Form) {
            MODEL_TYPES.put(meta.getId(), modelType);
        }
    }

    /** Model type the form was saved with (for example "NoCodeModel"), or null. */
    public static String getModelType(String formId) {
        return formId == null ? null : MODEL_TYPES.get(formId);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        for (AbstractMetadata meta : BY_ID.get(category).values()) {
            if (number != null && number.equals(meta.getKey())) {
                return meta.getId();
            }
        }
        return null;
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return id == null ? null : BY_ID.get(category).get(id);
    }

    /** Designer metadata of the form in the given language, or null when there is no such form. */
    public static Map<String, Object> loadDesignerMetadata(String id, String localeId) {
        FormMetadata form = (FormMetadata) readMeta(id, MetaCategory.Form);
        return form == null ? null : form.buildDesignMeta(localeId);
    }

    /** Removes the form and entity metadata with this id; "success" tells whether there was a form to remove. */
    public static Map<String, Object> delFormMetadata(String id) {
        Map<String, Object> result = new HashMap<>(2);
        AbstractMetadata removed = id == null ? null : BY_ID.get(MetaCategory.Form).remove(id);
        if (id != null) {
            BY_ID.get(MetaCategory.Entity).remove(id);
            MODEL_TYPES.remove(id);
        }
        result.put("success", removed != null);
        if (removed == null) {
            result.put("message", "metadata " + id + " not found");
        }
        return result;
    }
}
