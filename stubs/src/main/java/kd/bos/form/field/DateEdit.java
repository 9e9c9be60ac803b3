// Stand-in for the host's DateEdit: the server editor of a date field; dates are read in the system time zone.
package kd.bos.form.field;

import kd.bos.service.InteTimeZone;

public class DateEdit extends FieldEdit {
    public InteTimeZone getTimeZone() {
        return InteTimeZone.getSysTimeZone();
    }
}
