// Stand-in for the host's ComboField: the designer item of a combo (choice) field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.ComboProp;

public class ComboField extends Field<ComboProp> {
    private static final long serialVersionUID = 1L;

    private LocaleString emptyText;

    public LocaleString getEmptyText() {
        return emptyText;
    }

    @Override
    protected ComboProp createDynamicProperty() {
        return new ComboProp();
    }
}
