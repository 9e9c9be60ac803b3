// Stand-in for the host's ModifyDateProp: the bill's last modification time, a date-time field.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;
}
