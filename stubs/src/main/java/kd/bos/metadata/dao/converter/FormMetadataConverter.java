// Stand-in for the host's FormMetadataConverter: rebuilds a FormMetadata (with its entity metadata) from designer metadata.
package kd.bos.metadata.dao.converter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter {

    /** Reads designer metadata built by FormMetadata.buildDesignMeta; the new metadata has lists of its own. */
    @SuppressWarnings("unchecked")
    public Object convertTo(Map<String, Object> designMeta) {
        FormMetadata form = new FormMetadata();
        form.setId((String) designMeta.get("id"));
        form.setKey((String) designMeta.get("key"));
        form.setName((LocaleString) designMeta.get("name"));
        List<ControlAp<?>> controls = (List<ControlAp<?>>) designMeta.get("formElements");
        form.setItems(controls == null ? new ArrayList<>() : new ArrayList<>(controls));
        List<EntityItem<?>> entityItems = (List<EntityItem<?>>) designMeta.get("entityElements");
        if (entityItems != null) {
            EntityMetadata entity = new EntityMetadata();
            entity.setId((String) designMeta.get("entityId"));
            entity.setKey((String) designMeta.get("entityKey"));
            entity.setName((LocaleString) designMeta.get("entityName"));
            entity.setDBRouteKey((String) designMeta.get("entityDBRouteKey"));
            entity.setItems(new ArrayList<>(entityItems));
            form.setEntityMetadata(entity);
        }
        return form;
    }
}
