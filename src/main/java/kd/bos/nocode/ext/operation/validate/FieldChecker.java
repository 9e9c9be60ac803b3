package kd.bos.nocode.ext.operation.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

/**
 * 校验字段检查：把字段标识解析为属性，并记录字段所在的实体（单据头、单据体、子单据体）。
 */
public class FieldChecker {

    private final MainEntityType mainType;

    private final List<IDataEntityProperty> fieldProps = new ArrayList<>();

    /**
     * Keys of the entities holding the resolved fields, in the order they were met.
     */
    private final Set<String> entityKeys = new LinkedHashSet<>();

    public FieldChecker(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /**
     * Resolves each key across the header, the entries and the sub-entries. Blank and unknown keys
     * are skipped. A repeated call starts afresh.
     */
    public void check(List<String> fieldKeys) {
        fieldProps.clear();
        entityKeys.clear();
        if (fieldKeys == null || mainType == null) {
            return;
        }
        for (String fieldKey : fieldKeys) {
            if (StringUtils.isBlank(fieldKey)) {
                continue;
            }
            find(mainType, fieldKey.trim());
        }
    }

    /**
     * Searches the entity's own fields first, then its entries (depth first). True when found.
     */
    private boolean find(EntityType entityType, String fieldKey) {
        List<EntityType> entries = new ArrayList<>();
        for (IDataEntityProperty prop : entityType.getProperties()) {
            if (prop instanceof EntryProp) {
                if (((EntryProp) prop).getItemType() instanceof EntityType) {
                    entries.add((EntityType) ((EntryProp) prop).getItemType());
                }
            } else if (fieldKey.equals(prop.getName())) {
                fieldProps.add(prop);
                entityKeys.add(entityType.getName());
                return true;
            }
        }
        for (EntityType entry : entries) {
            if (find(entry, fieldKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the resolved fields lie in more than one entity.
     */
    public boolean isOverEntry() {
        return entityKeys.size() > 1;
    }

    public List<IDataEntityProperty> getFieldProps() {
        return fieldProps;
    }

    /**
     * The key of the entity holding the (first) resolved field: the main entity's name for header
     * fields, the entry's name for entry fields. With nothing resolved it is the main entity's name.
     */
    public String getEntityKey() {
        if (entityKeys.isEmpty()) {
            return mainType == null ? null : mainType.getName();
        }
        return entityKeys.iterator().next();
    }
}
