// Stand-in for the host's EntityTreeNode: a node of an entity tree (an entity type under its parent node).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityTreeNode {
    private final EntityTreeNode parent;
    private final IDataEntityType entityType;

    public EntityTreeNode(EntityTreeNode parent, IDataEntityType entityType) {
        this.parent = parent;
        this.entityType = entityType;
    }

    public EntityTreeNode getParent() {
        return parent;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }
}
