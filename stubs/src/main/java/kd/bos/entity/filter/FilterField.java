// Stand-in for the host's FilterField: one filterable field of an entity (the field, its first referenced prop, a caption).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class FilterField {
    private IDataEntityProperty fieldProp;
    private IDataEntityProperty refProp1;
    private LocaleString caption;

    public FilterField() {
    }

    public FilterField(MainEntityType mainType, IDataEntityProperty fieldProp, IDataEntityProperty refProp1,
                       IDataEntityProperty refProp2, String refEntityId) {
        this.fieldProp = fieldProp;
        this.refProp1 = refProp1;
        this.caption = fieldProp == null ? null : fieldProp.getDisplayName();
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** "enum" for a combo field (its items are offered), "text" otherwise. */
    public String getFilterControlType() {
        return fieldProp instanceof ComboProp ? "enum" : "text";
    }

    public List<ValueMapItem> getComboItems() {
        return fieldProp instanceof ComboProp ? ((ComboProp) fieldProp).getComboItems() : new ArrayList<>();
    }
}
