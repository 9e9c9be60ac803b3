// Stand-in for the host's DateTimeEdit: the server editor of a date-time field.
package kd.bos.form.field;

public class DateTimeEdit extends DateEdit {
}
