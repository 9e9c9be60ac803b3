// Stand-in for the host's EntityType: a business entity type; findProperty also looks into entries and through dotted reference names.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /**
     * Finds a property of this type, of its entries (at any depth), or, for "ref.name", the property
     * "name" of the type that "ref" refers to.
     */
    @Override
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty head = findProperty(name.substring(0, dot));
            if (head instanceof IComplexProperty) {
                IDataEntityType refType = ((IComplexProperty) head).getComplexType();
                return refType == null ? null : refType.findProperty(name.substring(dot + 1));
            }
            return null;
        }
        IDataEntityProperty own = getProperty(name);
        if (own != null) {
            return own;
        }
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof ICollectionProperty) {
                IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
                IDataEntityProperty found = itemType == null ? null : itemType.findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every field (non-collection property) of this type and of its entries, by name, in declaration order. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collectFields(this, fields);
        return fields;
    }

    private static void collectFields(IDataEntityType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
                if (itemType != null) {
                    collectFields(itemType, fields);
                }
            } else {
                fields.putIfAbsent(p.getName(), p);
            }
        }
    }
}
