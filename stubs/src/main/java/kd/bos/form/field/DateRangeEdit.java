// Stand-in for the host's DateRangeEdit: the server editor of a date range kept in a start-date and an end-date field.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.BindingContext;

public class DateRangeEdit extends FieldEdit {
    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    /** Not kept: nothing here reads it. */
    public void setAllowBindData(boolean allowBindData) {
    }

    @Override
    public String getFieldKey() {
        return startDateFieldKey;
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        Map<?, ?> range = (Map<?, ?>) value;
        getModel().setValue(startDateFieldKey, range == null ? null : range.get("start"), rowIndex, parentRowIndex);
        getModel().setValue(endDateFieldKey, range == null ? null : range.get("end"), rowIndex, parentRowIndex);
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        if (!canRead()) {
            return null;
        }
        Object start;
        Object end;
        if (bctx != null && bctx.getDataEntity() != null) {
            start = bctx.getDataEntity().get(startDateFieldKey);
            end = bctx.getDataEntity().get(endDateFieldKey);
        } else {
            int row = bctx == null ? 0 : bctx.getRowIndex();
            start = getModel().getValue(startDateFieldKey, row);
            end = getModel().getValue(endDateFieldKey, row);
        }
        return getValue(start, end);
    }

    protected Object getValue(Object startDate, Object endDate) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("start", startDate);
        result.put("end", endDate);
        return result;
    }
}
