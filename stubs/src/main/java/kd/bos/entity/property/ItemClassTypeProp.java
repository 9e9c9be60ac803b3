// Stand-in for the host's ItemClassTypeProp: the drop-down that picks which base data type a multi-class base data field refers to.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ItemClassTypeProp extends ComboProp {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType itemType;
    private List<String> baseEntityIds = new ArrayList<>();

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public List<String> getBaseEntityIds() {
        return baseEntityIds;
    }

    public void setBaseEntityIds(List<String> baseEntityIds) {
        this.baseEntityIds = baseEntityIds;
    }
}
