/*
 * Turns a date range filter into a quoted condition string. The first and second filter values
 * become the lower and upper bounds, and a blank bound falls back to a fixed early or late date.
 * The end value is widened to the end of its day unless it matches the workflow variable pattern.
 * The compare type then picks an inclusive range template or its complement.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.nocode.utils.DateTimeUtils;
import kd.bos.orm.util.CollectionUtils;

/**
 * 日期选择器 between processor
 */
public class DateRangeProcessor implements NoCodeFilterMetadataProcessor {

    public static final int VALUE_LIST_LENGTH = 2;
    /**
     * The placeholders are field, start, field, end, and both bounds are inclusive.
     */
    public static final String BETWEEN_FORMAT = "('%s' >= '%s' AND '%s' <= '%s')";
    /**
     * The complement of BETWEEN_FORMAT: a value outside the closed range on either side matches.
     */
    public static final String NOT_BETWEEN_FORMAT = "('%s' < '%s' OR '%s' > '%s')";
    /**
     * 是否在目标范围内
     */
    private static final String BETWEEN = "BETWEEN";

    @Override
    public String process(String fieldName, FilterField filterField, CompareType compareType, List<FilterValue> valueList) {

        if (CollectionUtils.isEmpty(valueList)) {
            throw new KDBizException(ResManager.loadKDString("日期范围值不能为空", "DateRangeProcessor_2", "bos-nocode-ext", new Object[0]));
        }
        // 只有一个值时转换为两个值的格式，该值同时作为最小值和最大值
        if (valueList.size() == 1) {
            // The list passed in is modified: its single entry is appended again, so that entry
            // serves as both start and end.
            valueList.add(valueList.get(0));
        }
        // Field values are cast to String, so a non-string value fails here. Only the end value is
        // parsed later; the start value is inserted as given.
        String startDateStr = (String) valueList.get(0).getFieldValue();
        if (StringUtils.isBlank(startDateStr)) {
            startDateStr = "1970-01-01";
        }
        String endDateStr = (String) valueList.get(1).getFieldValue();
        if (StringUtils.isBlank(endDateStr)) {
            endDateStr = "9999-12-31";
        }
        // 如果结束时间不包含工作流预留字符，则将时间设定为一天最大值
        Matcher matcher = WfConsts.varPattern.matcher(endDateStr);
        if (!matcher.find()) {
            // A parse failure surfaces from toDate as a KDBizException with the localized
            // date-format message.
            Date endDate = toDate(endDateStr);
            LocalDateTime maxLocalDateTime = DateTimeUtils.getMaxLocalDateTime(endDate, endDateStr);
            endDateStr = maxLocalDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
        return String.format(getFormatStr(compareType), fieldName, startDateStr, fieldName, endDateStr);
    }

    private Date toDate(String dateStr) {
        try {
            return DateTimeUtils.loopParse(dateStr);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("日期格式错误", "DateRangeProcessor_1", "bos-nocode-ext", new Object[0]));
        }
    }

    private String getFormatStr(CompareType compareType) {
        // Matching ignores case, so "between" also selects the range template. Any other operate,
        // null included, yields NOT_BETWEEN_FORMAT.
        if (BETWEEN.equalsIgnoreCase(compareType.getOperate())) {
            return BETWEEN_FORMAT;
        }
        return NOT_BETWEEN_FORMAT;
    }
}
