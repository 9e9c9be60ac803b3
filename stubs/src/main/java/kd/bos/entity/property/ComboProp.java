// Stand-in for the host's ComboProp: a drop-down field storing an item value (String); maps values to their items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        this.propertyType = String.class;
        this.dbType = java.sql.Types.VARCHAR;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
    }

    public boolean isMultiSelect() {
        return false;
    }

    /** The item whose value is name, or null. */
    public ValueMapItem getValueMapItemByName(String name) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue() != null && item.getValue().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** The display text of the item whose value is name, or null when no item has that value. */
    public String getItemByName(String name) {
        ValueMapItem item = getValueMapItemByName(name);
        if (item == null) {
            return null;
        }
        return item.getName() == null ? item.getValue() : item.getName().toString();
    }

    /** The items matching name (none or one). */
    public List<ValueMapItem> getFormattedValueMapItemList(String name) {
        List<ValueMapItem> items = new ArrayList<>(1);
        ValueMapItem item = getValueMapItemByName(name);
        if (item != null) {
            items.add(item);
        }
        return items;
    }

    /** The list column of this field under the given entity node. */
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        Map<String, Object> col = new HashMap<>();
        col.put("Key", getName());
        col.put("Caption", getDisplayName());
        col.put("Type", "ComboListColumnAp");
        if (parentEntityTreeNode != null && parentEntityTreeNode.getEntityType() != null) {
            col.put("EntityKey", parentEntityTreeNode.getEntityType().getName());
        }
        return col;
    }

    @Override
    public String getFilterControlType() {
        return "enum";
    }
}
