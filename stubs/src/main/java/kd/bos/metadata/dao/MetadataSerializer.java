// Stand-in for the host's MetadataSerializer: turns designer elements into client maps in one language.
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

public class MetadataSerializer {
    private final String localeId;

    public MetadataSerializer(String localeId) {
        this.localeId = localeId;
    }

    /** Writes the element's type, id, key, parent id and its name in this serializer's language. */
    public void serializeToMap(AbstractElement element, Map<String, Object> map) {
        map.put("_Type_", element.getClass().getSimpleName());
        map.put("Id", element.getId());
        map.put("Key", element.getKey());
        map.put("ParentId", element.getParentId());
        LocaleString name = element.getName();
        if (name != null) {
            map.put("Name", name.get(localeId) != null ? name.get(localeId) : name.getLocaleValue());
        }
    }
}
