/*
 * Date editor for a year-only field. A posted year string is parsed by toDateTime with the
 * fmtString pattern in the editor's time zone, and the base DateEdit post-back then stores the
 * result. Date values pass through unchanged, null clears the field, and any other type is
 * rejected with a KDBizException.
 */
package kd.bos.nocode.ext.form.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.DateEdit;

public class NoCodeYearEdit extends DateEdit implements NoCodeReadableEdit, NoCodeEdit {

    /**
     * Pattern used to parse posted strings; both constructors overwrite this initial value.
     */
    String fmtString = "yyyy";

    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    public NoCodeYearEdit() {
        this("yyyy");
    }

    public NoCodeYearEdit(String fmtString) {
        this.fmtString = fmtString;
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        beforePostBack(getModel(), getKey());
        // Conversion happens before super.postBack, so the base editor only ever receives a Date
        // or null.
        super.postBack(toDateTime(value), rowIndex, parentRowIndex);
    }

    protected boolean canRead() {
        return canRead(view, key);
    }

    Date toDateTime(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            try {
                // With the default yyyy pattern, a four-digit year names no month or day, so the
                // parsed date is January 1 of that year at midnight.
                Date date = getTimeZone().parse((String)value, new SimpleDateFormat(fmtString));

                // Boolean.getBoolean reads a JVM system property and is true only when it is set
                // to true; otherwise the parsed date is returned as is.
                if (!Boolean.getBoolean("mvc.dst.offset.enable")) {
                    return date;
                }

                // Moving the time to noon in the editor's time zone leaves room for an hour's
                // shift either way without changing the calendar day, which a midnight time would
                // not.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(getTimeZone().getTimeZone());
                calendar.setTime(date);
                // 设置为12点
                calendar.set(Calendar.HOUR_OF_DAY, 12);

                return calendar.getTime();
            } catch (ParseException e) {
                // A string that does not match fmtString becomes a conversion error that keeps the
                // ParseException as its cause.
                throw new KDBizException(e, BosErrorCode.conversionNotSupported,
                        ResManager.loadKDString("日期转换失败", "NoCodeYearEdit_0", BOS_FORM_METADATA), e);
            }
        } else if (value instanceof Date) {
            return (Date)value;
        } else {
            // The message names the class of the rejected value.
            throw new KDBizException(BosErrorCode.conversionNotSupported,
                    ResManager.loadKDString("不支持的日期类型 %s ", "NoCodeYearEdit_1", BOS_FORM_METADATA, value.getClass().getName()));
        }
    }

}
