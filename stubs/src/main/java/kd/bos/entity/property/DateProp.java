// Stand-in for the host's DateProp: a date-only field (pattern yyyy-MM-dd).
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getDefaultFormatString() {
        return "yyyy-MM-dd";
    }

    @Override
    public String getFilterControlType() {
        return "date";
    }
}
