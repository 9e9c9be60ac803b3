// Stand-in for the host's EntityMetadata: the designer metadata of an entity: its items (root entity first, then entries and fields).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;

    private List<EntityItem<?>> items = new ArrayList<>();
    private String dbRouteKey;

    /** The items of the entity; each is tied to this metadata. */
    public List<EntityItem<?>> getItems() {
        for (EntityItem<?> item : items) {
            item.setEntityMetadata(this);
        }
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }

    /** The root entity: the first item without a parent. */
    public EntityItem<?> getRootEntity() {
        for (EntityItem<?> item : getItems()) {
            if (item.getParentId() == null || item.getParentId().isEmpty()) {
                return item;
            }
        }
        return null;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
