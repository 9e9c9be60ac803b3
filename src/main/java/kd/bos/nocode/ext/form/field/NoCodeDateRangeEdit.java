/*
 * Date-range editor that maps one client value, a map of start and end strings, onto two separate
 * date fields of the model, and maps them back for display. postBack parses both strings with the
 * start field's own DateFormat and reads the stored values straight from the row or header
 * storage. It then writes start before end, switching view binding off or on around the start
 * write. getValue builds the same start/end map from two dates, and isValueEquals supplies the
 * null-aware comparison that decides the binding switch.
 */
package kd.bos.nocode.ext.form.field;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.nocode.ext.property.NoCodeDateTimeProp;
import kd.bos.util.StringUtils;

public class NoCodeDateRangeEdit extends DateRangeEdit implements NoCodeReadableEdit, NoCodeEdit {

    /**
     * These map keys are shared by postBack, which reads the client value, and getValue, which
     * builds it, so both directions use the same shape.
     */
    private final static String START = "start";

    private final static String END = "end";

    @Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
        beforePostBack(getModel(), getKey());

        IDataModel model = view.getService(IDataModel.class);
        // Both the start and the end string are parsed with this one format, so both are expected
        // in the start field's pattern.
        IDataEntityProperty prop = model.getProperty(getStartDateFieldKey());
        // 使用开始日期属性自身的DateFormat解析
        DateFormat simpleDateFormat = ((NoCodeDateTimeProp) prop).getDateFormat();

        try {
            Date startDate = null, endDate = null;
            // A null value, or an empty or missing entry, leaves the matching date null, and
            // writing null clears that field.
            if (value != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) value;
                String start = map.get(START);
                if (StringUtils.isNotEmpty(start))
                    startDate = simpleDateFormat.parse(start);
                String end = map.get(END);
                if (StringUtils.isNotEmpty(end))
                    endDate = simpleDateFormat.parse(end);
            }

            IDataModel dataModel = view.getModel();
            IDataEntityProperty startDateProp = dataModel.getProperty(getStartDateFieldKey());
            IDataEntityProperty endDateProp = dataModel.getProperty(getEndDateFieldKey());
            Object oldStartDateValue;
            Object oldEndDateValue;

            // Entry fields keep their values per row, so the old values come from that row's
            // entity; otherwise they come from the header entity, read through getLocalValue on
            // its data storage.
            if (StringUtils.isNotEmpty(getEntryKey())) {
                DynamicObject rowDynamicObject = dataModel.getEntryRowEntity(getEntryKey(), rowIndex);
                oldStartDateValue = rowDynamicObject.getDataStorage().getLocalValue(startDateProp);
                oldEndDateValue = rowDynamicObject.getDataStorage().getLocalValue(endDateProp);
            }
            else {
                oldStartDateValue = dataModel.getDataEntity().getDataStorage().getLocalValue(startDateProp);
                oldEndDateValue = dataModel.getDataEntity().getDataStorage().getLocalValue(endDateProp);
            }
            // Example: stored start A and end B, posted start C and end B gives true, so the start
            // write may bind; posted C and D, or A and B unchanged, gives false.
            boolean isOnlyStartDateChanged = !isValueEquals(oldStartDateValue, startDate) && isValueEquals(oldEndDateValue, endDate);
            // 如果结束时间值不变，而开始时间变了，则允许bindData，否则不允许bindData
            if (!isOnlyStartDateChanged)
                setAllowBindData(false);
            // Start is always written before end, and binding is switched back on before the end
            // write, so the end write is always allowed to bind whatever the start write did.
            dataModel.setValue(getStartDateFieldKey(), startDate, rowIndex, parentRowIndex);
            setAllowBindData(true);
            dataModel.setValue(getEndDateFieldKey(), endDate, rowIndex, parentRowIndex);
        }
        catch (ParseException e) {
            // Parse failures surface as a KDBizException with the parse error code, keeping the
            // ParseException as its cause.
            throw new KDBizException(e, BosErrorCode.parse, e.toString());
        }
    }

    /**
     * Null-aware equality: two nulls are equal, a null and a non-null are not, and otherwise
     * v1.equals(v2) decides.
     */
    private boolean isValueEquals(Object v1, Object v2) {
        if (v1 == null && v2 == null)
            return true;
        if (v1 == null)
            return false;
        return v1.equals(v2);
    }

	/**
	 * Reverse of postBack: when the start property is a DateTimeProp, Date values are formatted
	 * with its DateFormat, other non-null values use toString, and nulls are stored as null
	 * entries, so the map always carries both keys.
	 */
	protected Object getValue(Object startDate, Object endDate) {
		IDataModel dataModel = view.getService(IDataModel.class);
		IDataEntityProperty prop = dataModel.getProperty(getStartDateFieldKey());
		Map<String, String> result = new HashMap<>(2);
		if (prop instanceof DateTimeProp) {
			if (startDate != null) {
				result.put(START, startDate instanceof Date ? ((DateTimeProp)prop).getDateFormat().format(startDate) : startDate.toString());
			} else {
				result.put(START, null);
			}
			if (endDate != null) {
				result.put(END, endDate instanceof Date ? ((DateTimeProp)prop).getDateFormat().format(endDate) : endDate.toString());
			} else {
				result.put(END, null);
			}
		} else {
			result.put(START, startDate.toString());
			result.put(END, endDate.toString());
		}
		return result;
	}

    protected boolean canRead() {
        return canRead(view, key);
    }

}
