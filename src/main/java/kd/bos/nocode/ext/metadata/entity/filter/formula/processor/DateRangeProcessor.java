/*
 * Turns a two-value date range into a between or not-between filter on the field. The first value
 * is the start: it gets a default when blank and is checked for single quotes. The second value is
 * the end: it gets a default when blank, is parsed with the field's DateTimeProp format, is
 * widened through DateTimeUtils and is then reformatted. Fewer than two values, or an end that
 * won't parse, raise KDBizException.
 */
package kd.bos.nocode.ext.metadata.entity.filter.formula.processor;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.nocode.utils.DateTimeUtils;
import kd.bos.orm.util.CollectionUtils;

/**
 * @description 〈日期范围〉
 */
public class DateRangeProcessor implements NoCodeFilterMetadataProcessor {

    /**
     * Only the first two entries of the value list are read; any extra entries are ignored.
     */
    public static final int VALUE_LIST_LENGTH = 2;
    /**
     * Both bounds are inclusive, so field f with start S and end E gives (f >= 'S' AND f <= 'E').
     */
    public final static String BETWEEN_FORMAT = "(%s >= '%s' AND %s <= '%s')";
    /**
     * The complement of the between format: values strictly before the start or strictly after the
     * end.
     */
    public final static String NOT_BETWEEN_FORMAT = "(%s < '%s' OR %s > '%s')";

    private static final String BETWEEN = "BETWEEN";

    @Override
    public String process(String fieldName, FilterField filterField, CompareType compareType,
                          List<FilterValue> valueList) {
        if (CollectionUtils.isEmpty(valueList) || valueList.size() < VALUE_LIST_LENGTH) {
            throw new KDBizException(ResManager.loadKDString("日期范围必须提供两个值",
                    "DateRangeProcessor_0",
                    "bos-nocode-ext",
                    new Object[0]));
        }
        String startDateStr = (String) valueList.get(0).getFieldValue();
        if (StringUtils.isBlank(startDateStr)) {
            // A blank start falls back to a fixed early date, so the lower bound is always present
            // in the output.
            startDateStr = "1970-01-01";

        }
        // A single quote would close the quoted literal in the format, so it is rejected. Only the
        // start needs this check, because the end is written only after parsing and reformatting.
        checkDateStr(startDateStr);
        String endDateStr = (String) valueList.get(1).getFieldValue();
        if (StringUtils.isBlank(endDateStr)) {
            endDateStr = "9999-12-31";
        }

        // 结束日期转换，如果只输入年月日不输入时分秒认为包含该天
        DateTimeProp dateTimeProp = (DateTimeProp) filterField.getFieldProp();
        // The cast requires the filter field to carry a DateTimeProp; any other property type
        // throws ClassCastException.
        Date endDate = toDate(dateTimeProp, endDateStr);
        LocalDateTime maxLocalDateTime = DateTimeUtils.getMaxLocalDateTime(endDate, endDateStr);
        // 转换成字符串
        String endDayMaxTimeStr = maxLocalDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return String.format(getFormatStr(compareType), fieldName, startDateStr, fieldName, endDayMaxTimeStr);
    }


    private void checkDateStr(String dateStr) {
        if (dateStr.indexOf('\'') >= 0) {
            throw new KDBizException(ResManager.loadKDString("日期格式错误",
                    "DateRangeProcessor_1",
                    "bos-nocode-ext",
                    new Object[0]));
        }
    }

    private Date toDate(DateTimeProp dateTimeProp, String dateStr) {
        try {
            return dateTimeProp.getDateFormat().parse(dateStr);
        } catch (ParseException e) {
            throw new KDBizException(ResManager.loadKDString("日期格式错误",
                    "DateRangeProcessor_1",
                    "bos-nocode-ext",
                    new Object[0]));
        }
    }

    private String getFormatStr(CompareType compareType) {
        // Any operate value other than BETWEEN, compared case-insensitively, selects the
        // not-between format.
        if (BETWEEN.equalsIgnoreCase(compareType.getOperate())) {
            return DateRangeProcessor.BETWEEN_FORMAT;
        } else {
            return DateRangeProcessor.NOT_BETWEEN_FORMAT;
        }
    }
}
