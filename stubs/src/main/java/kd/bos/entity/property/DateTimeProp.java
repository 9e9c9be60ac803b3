// Stand-in for the host's DateTimeProp: a Date field with a display format, region type and optional date-range pairing.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private String regionType;
    private String displayFormatString;
    private String relateDateTimeRange;
    private boolean startDateTimeRange;

    public DateTimeProp() {
        this.propertyType = Date.class;
        this.dbType = java.sql.Types.TIMESTAMP;
    }

    protected String getDefaultFormatString() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /** A new formatter of the display format (or the type's default pattern). */
    public DateFormat getDateFormat() {
        String pattern = displayFormatString == null || displayFormatString.isEmpty() ? getDefaultFormatString() : displayFormatString;
        return new SimpleDateFormat(pattern);
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    /** The key of the other end of a date range. */
    public String getRelateDateTimeRange() {
        return relateDateTimeRange;
    }

    public void setRelateDateTimeRange(String relateDateTimeRange) {
        this.relateDateTimeRange = relateDateTimeRange;
    }

    public boolean isStartDateTimeRange() {
        return startDateTimeRange;
    }

    public void setStartDateTimeRange(boolean startDateTimeRange) {
        this.startDateTimeRange = startDateTimeRange;
    }

    @Override
    public String getFilterControlType() {
        return "datetime";
    }
}
