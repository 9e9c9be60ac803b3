// Stand-in for the host's DateRangeField: the designer item of a date range kept in a start-date and an end-date column.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateTimeProp;

public class DateRangeField extends Field<DateTimeProp> {
    private static final long serialVersionUID = 1L;

    private String startDateFieldName;
    private String endDateFieldName;
    private String regionType;

    /** Database column of the start date. */
    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }

    /** Database column of the end date. */
    public String getEndDateFieldName() {
        return endDateFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }

    public String getRegionType() {
        return regionType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }

    @Override
    protected DateTimeProp createDynamicProperty() {
        return new DateTimeProp();
    }
}
