// Stand-in for the host's FormMetadata: the designer metadata of a form: its controls (the root form control first) and its entity metadata.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;

    private List<ControlAp<?>> items = new ArrayList<>();
    private EntityMetadata entityMetadata;

    /** The controls of the form; form controls among them are tied to this metadata. */
    public List<ControlAp<?>> getItems() {
        for (ControlAp<?> ap : items) {
            if (ap instanceof FormAp) {
                ((FormAp) ap).setFormMetadata(this);
            }
        }
        return items;
    }

    public void setItems(List<ControlAp<?>> items) {
        this.items = items;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    /** The form's root control, or null when it has none. */
    public FormAp getRootAp() {
        for (ControlAp<?> ap : getItems()) {
            if (ap instanceof FormAp) {
                return (FormAp) ap;
            }
        }
        return null;
    }

    /**
     * The designer metadata in one language: id, number and name, the design data of every control and entity
     * item, and the elements themselves (read back by FormMetadataConverter).
     */
    public Map<String, Object> buildDesignMeta(String localeId) {
        MetadataSerializer ser = new MetadataSerializer(localeId);
        Map<String, Object> meta = new HashMap<>();
        meta.put("id", getId());
        meta.put("key", getKey());
        meta.put("name", getName());
        List<Map<String, Object>> controls = new ArrayList<>();
        for (ControlAp<?> ap : getItems()) {
            Map<String, Object> m = new HashMap<>();
            ap.buildDesignMeta(m, ser);
            controls.add(m);
        }
        meta.put("items", controls);
        meta.put("formElements", new ArrayList<>(items));
        if (entityMetadata != null) {
            List<Map<String, Object>> entityItems = new ArrayList<>();
            for (EntityItem<?> item : entityMetadata.getItems()) {
                Map<String, Object> m = new HashMap<>();
                ser.serializeToMap(item, m);
                entityItems.add(m);
            }
            meta.put("entityId", entityMetadata.getId());
            meta.put("entityKey", entityMetadata.getKey());
            meta.put("entityName", entityMetadata.getName());
            meta.put("entityDBRouteKey", entityMetadata.getDBRouteKey());
            meta.put("entityItems", entityItems);
            meta.put("entityElements", new ArrayList<>(entityMetadata.getItems()));
        }
        return meta;
    }
}
