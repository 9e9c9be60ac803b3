// Stand-in for the host's ItemClassTypeProp: the drop-down that picks which base data type a multi-class base data field refers to; its item type and entity ids are taken but not kept, as nothing here reads them.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ItemClassTypeProp extends ComboProp {
    private static final long serialVersionUID = 1L;

    public void setItemType(DynamicObjectType itemType) {
    }

    public void setBaseEntityIds(List<String> baseEntityIds) {
    }
}
