// Stand-in for the host's EntityItem: a designer item of an entity (entity, entry or field), tied to its entity metadata.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public abstract class EntityItem<T> extends AbstractElement {
    private static final long serialVersionUID = 1L;

    protected transient EntityMetadata entityMetadata;

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
