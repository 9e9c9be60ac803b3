// Stand-in for the host's MetadataDao: the designer metadata store, an in-memory registry filled by MetadataWriter.save; each saved form also gets its bos_formmeta row (id, number, modelType) in the business store.
package kd.bos.metadata.dao;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataStore;

public class MetadataDao {
    private static final Map<MetaCategory, Map<String, AbstractMetadata>> BY_ID = new EnumMap<>(MetaCategory.class);
    private static final String FORM_META = "bos_formmeta";
    private static final DynamicObjectType FORM_META_TYPE = new DynamicObjectType(FORM_META);

    static {
        for (MetaCategory category : MetaCategory.values()) {
            BY_ID.put(category, new ConcurrentHashMap<>());
        }
        FORM_META_TYPE.registerSimpleProperty(new DynamicSimpleProperty("id", String.class, null, true));
        FORM_META_TYPE.registerSimpleProperty(new DynamicSimpleProperty("number", String.class, null));
        FORM_META_TYPE.registerSimpleProperty(new DynamicSimpleProperty("modelType", String.class, null));
    }

    private MetadataDao() {
    }

    static void store(MetaCategory category, AbstractMetadata meta, String modelType) {
        BY_ID.get(category).put(meta.getId(), meta);
        if (category == MetaCategory.Form) {
            DynamicObject row = new DynamicObject(FORM_META_TYPE);
            row.set("id", meta.getId());
            row.set("number", meta.getKey());
            row.set("modelType", modelType);
            BusinessDataStore.put(row);
        }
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

    /** Removes the form and entity metadata with this id, the form's bos_formmeta row and its runtime type; "success" tells whether there was a form to remove. */
    public static Map<String, Object> delFormMetadata(String id) {
        Map<String, Object> result = new HashMap<>(2);
        AbstractMetadata removed = id == null ? null : BY_ID.get(MetaCategory.Form).remove(id);
        if (id != null) {
            BY_ID.get(MetaCategory.Entity).remove(id);
            BusinessDataStore.deleteByPks(FORM_META, new Object[] {id});
        }
        result.put("success", removed != null);
        if (removed != null) {
            EntityMetadataCache.removeDataEntityType(removed.getKey());
        } else {
            result.put("message", "metadata " + id + " not found");
        }
        return result;
    }
}
