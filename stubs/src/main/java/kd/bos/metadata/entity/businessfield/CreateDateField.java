// Stand-in for the host's CreateDateField: the designer item of the date-time field stamped when a record is created.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;

public class CreateDateField extends DateTimeField {
    private static final long serialVersionUID = 1L;

    @Override
    protected DateTimeProp createDynamicProperty() {
        return new CreateDateProp();
    }
}
