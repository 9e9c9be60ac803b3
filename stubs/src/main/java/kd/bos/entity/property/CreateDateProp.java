// Stand-in for the host's CreateDateProp: the bill's creation time, a date-time field.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;
}
