// Stand-in for the host's DateTimeField: the designer item of a date-time field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.DateTimeProp;

public class DateTimeField extends Field<DateTimeProp> {
    private static final long serialVersionUID = 1L;

    private LocaleString emptyText;

    public LocaleString getEmptyText() {
        return emptyText;
    }

    @Override
    protected DateTimeProp createDynamicProperty() {
        return new DateTimeProp();
    }
}
