// Stand-in for the host's DateRangeField: the designer item of a date range kept in a start-date and an end-date column.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;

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

    /** Key of the start-date property. */
    public String getStartDateFieldKey() {
        return getKey() + "_start";
    }

    /** Key of the end-date property. */
    public String getEndDateFieldKey() {
        return getKey() + "_end";
    }

    /** The server editor, tied to the start-date and end-date properties. */
    @Override
    public FieldEdit buildServerEditor() {
        FieldEdit edit = super.buildServerEditor();
        if (edit instanceof DateRangeEdit) {
            ((DateRangeEdit) edit).setStartDateFieldKey(getStartDateFieldKey());
            ((DateRangeEdit) edit).setEndDateFieldKey(getEndDateFieldKey());
        }
        return edit;
    }

    @Override
    protected DateTimeProp createDynamicProperty() {
        return new DateTimeProp();
    }
}
