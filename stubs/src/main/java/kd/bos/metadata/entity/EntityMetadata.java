// Stand-in for the host's EntityMetadata: the designer metadata of an entity: its items (root entity first, then entries and fields), from which it builds the runtime entity type.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.commonfield.Field;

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

    /**
     * Builds the runtime type: the root entity makes the type (named by this metadata's key, captioned by the
     * root's name, stored in the given table), with a primary key "id"; each entry item makes its entry
     * property, its rows keyed by "id" too; each field registers its property in the header or its entry; a
     * reference property gets its target type and id property (stored in the reference's column); the
     * bill-number field names the bill number; the root entity names the forms it refers to
     * (addRefPropTypes); endInit closes the type.
     */
    public MainEntityType buildDataEntityType(String alias) {
        BillEntity root = (BillEntity) getRootEntity();
        MainEntityType type = root.createDataEntityType();
        type.setName(getKey());
        type.setAlias(alias);
        type.setDisplayName(root.getName());
        type.setDBRouteKey(dbRouteKey);
        addPrimaryKey(type, "fid");

        Map<String, DynamicObjectType> parents = new HashMap<>();
        parents.put(root.getId(), type);
        for (EntityItem<?> item : getItems()) {
            if (item instanceof EntryEntity) {
                EntryType entryType = new EntryType(item.getKey());
                entryType.setDisplayName(item.getName());
                addPrimaryKey(entryType, "fentryid");
                type.addProperty(((EntryEntity) item).createEntryProp(entryType));
                parents.put(item.getId(), entryType);
            }
        }
        for (EntityItem<?> item : getItems()) {
            if (!(item instanceof Field)) {
                continue;
            }
            DynamicObjectType parent = parents.get(item.getParentId());
            DynamicProperty prop = ((Field<?>) item).registerProperty(parent);
            if (prop instanceof BasedataProp) {
                BasedataProp ref = (BasedataProp) prop;
                String target = ref instanceof RefBillProp ? ((RefBillProp) ref).getBillEntityId() : ref.getBaseEntityId();
                if (target != null) {
                    ref.setComplexType(new DynamicObjectType(target));
                    DynamicSimpleProperty refId = ref.createRefIDProp();
                    if (refId.getName() == null) {
                        refId.setName(ref.getName() + "_id");
                    }
                    if (refId.getAlias() == null) {
                        refId.setAlias(ref.getAlias());
                    }
                    parent.addProperty(refId);
                    ref.setRefIdProp(refId);
                }
            }
            if (item instanceof BillNoField && type instanceof BillEntityType) {
                ((BillEntityType) type).setBillNo(item.getKey());
            }
        }
        if (type instanceof BillEntityType) {
            Map<String, Set<String>> refs = new HashMap<>();
            root.addRefPropTypes(refs);
            refs.forEach((id, props) -> ((BillEntityType) type).addRefPropType(new RefPropType(id, props)));
            ((BillEntityType) type).endInit();
        }
        return type;
    }

    private static void addPrimaryKey(DynamicObjectType type, String alias) {
        LongProp pk = new LongProp();
        pk.setName("id");
        pk.setAlias(alias);
        pk.setPrimaryKey(true);
        type.addProperty(pk);
    }
}
