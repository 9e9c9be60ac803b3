// Stand-in for the host's ModifyDateField: the designer item of the date-time field stamped when a record is modified.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;

public class ModifyDateField extends DateTimeField {
    private static final long serialVersionUID = 1L;

    @Override
    protected DateTimeProp createDynamicProperty() {
        return new ModifyDateProp();
    }
}
