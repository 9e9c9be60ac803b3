/*
 * Turns filter conditions submitted as maps or JSON into FilterItem and FilterValue objects, and
 * flattens a list of FilterValue into one comma-joined string. getValueList parses the raw value,
 * which is either a JSON string or an existing list, and convert builds a FilterItem from the map
 * keys named by the constants. The valueList2String overloads normalise each value by plain
 * joining, by a field type name, or by the property instance: line breaks are removed, kept or
 * turned into commas, combo values are URL-decoded, re-encoded and sorted, and number values are
 * restored before the property converts the joined string. All three overloads drop null and blank
 * values before joining.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterItem;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.nocode.ext.property.NoCodeComboProp;
import kd.bos.nocode.ext.property.NoCodeMulComboProp;
import kd.bos.nocode.ext.property.NoCodeProp;
import kd.bos.nocode.ext.property.NoCodeTextProp;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.metadata.IDecimalFormatSupport;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.URLCodecUtils;
import kd.bos.orm.util.CollectionUtils;

/**
 * filter构建工具类
 */
public abstract class FilterBuilderUtils {

    /**
     * 属性：fieldName
     */
    public static final String FIELD_NAME = "fieldName";
    /**
     * 属性：fieldType
     */
    public static final String FIELD_TYPE = "fieldType";
    /**
     * 属性：compareType
     */
    public static final String COMPARE_TYPE = "compareType";
    /**
     * 属性 ： value
     */
    public static final String VALUE = "value";
    /**
     * 属性 ： fieldValue
     */
    public static final String FIELD_VALUE = "fieldValue";
    /**
     * 属性 ： label
     */
    private static final String LABEL = "label";
    /**
     * 属性 ： type
     */
    private static final String TYPE = "type";

    /**
     * 将valueList转换为默认的值(多值分割字符转换为,)
     *
     * @param valueList valueList
     * @return string
     */
    public static String valueList2String(List<FilterValue> valueList) {
        // An empty list returns an empty string.
        if (CollectionUtils.isEmpty(valueList)) {
            return "";
        }
        // Joins the values with no type-specific handling; for example, values "a", " ", null and
        // "b" give "a,b".
        return valueList.stream()
                .map(FilterValue::getFieldValue)
                .filter(e -> Objects.nonNull(e) && StringUtils.isNotBlank(e.toString()))
                .map(Object::toString)
                .collect(Collectors.joining(","));
    }

    /**
     * 将valueList转换为默认的值(多值分割字符转换为,)
     *
     * @param fieldType fieldType
     * @param valueList valueList
     * @return string
     */
    public static String valueList2String(String fieldType, List<FilterValue> valueList) {
        if (CollectionUtils.isEmpty(valueList)) {
            return "";
        }
        return valueList.stream()
                .map(e -> {
                    Object fieldValue = e.getFieldValue();
                    String label = e.getLabel();
                    // Null values are dropped here, and blank results are removed by the filter
                    // after the map step.
                    if (fieldValue == null) {
                        return null;
                    }
                    // "text" strips line breaks entirely, "textarea" keeps them, and any other
                    // type, including a null type, turns each break into a comma, so "a\nb"
                    // becomes "a,b". Replacing "\r\n" before "\n" makes a CRLF give one comma
                    // rather than two.
                    if ("text".equals(fieldType)){
                        fieldValue = fieldValue.toString().replace("\r\n", "")
                                .replace("\n", "");
                    }else if(!"textarea".equals(fieldType)){
                        fieldValue = fieldValue.toString().replace("\r\n", ",")
                                .replace("\n", ",");
                    }


                    // For combo values with a label, the value is split on commas and blanks are
                    // dropped. Each part is decoded and re-encoded so that different encodings of
                    // the same text match, then sorted by encoded form and decoded again for
                    // output, which makes the order of selections irrelevant.
                    if ("combo".equals(fieldType) && label != null) {
                        fieldValue = Arrays.stream(fieldValue.toString().split(",")).filter(StringUtils::isNotBlank)
                                .map(URLCodecUtils::decode)
                                .map(URLCodecUtils::encode)
                                .sorted().map(URLCodecUtils::decode)
                                .collect(Collectors.joining(","));
                    }
                    return fieldValue;
                })
                .filter(e -> Objects.nonNull(e) && StringUtils.isNotBlank(e.toString()))
                .map(Object::toString)
                .collect(Collectors.joining(","));
    }

    /**
     * 按字段属性将valueList转换为字符串，
     * 并按字段类型处理换行符及编码、数值、日期格式。
     *
     * @param fieldProp fieldProp
     * @param valueList valueList
     * @return string
     */
    public static String valueList2String(IDataEntityProperty fieldProp, List<FilterValue> valueList) {
        if (CollectionUtils.isEmpty(valueList)) {
            return "";
        }
        String valueStr = valueList.stream()
                .map(e -> {
                    Object fieldValue = e.getFieldValue();
                    String label = e.getLabel();
                    // A label carrying the combo prefix on a non-combo property means the value
                    // arrived URL-encoded, so it is decoded. The cast requires a String value; any
                    // other type throws ClassCastException.
                    if (label != null && label.startsWith(NcEntityTypeUtil.getDataTypeComboCap()) && !(fieldProp instanceof NoCodeComboProp) && fieldValue != null) {
                        fieldValue = URLCodecUtils.decode((String) fieldValue);
                    } else if (fieldProp instanceof NoCodeComboProp && label != null && label.startsWith("[") && !label.startsWith(NcEntityTypeUtil.getDataTypeComboCap()) && fieldValue != null) {

                        // For a combo property whose label starts with "[" but lacks the combo
                        // prefix, line breaks first become commas. A multi-combo then splits,
                        // normalises and sorts its parts but leaves them encoded, unlike the
                        // type-name overload, which decodes after sorting. A single combo decodes
                        // and re-encodes the whole string.
                        String fieldValueStr = fieldValue.toString().replace("\r\n", ",")
                                .replace("\n", ",");
                        if (fieldProp instanceof NoCodeMulComboProp) {
                            fieldValue = Arrays.stream(fieldValueStr.split(",")).filter(StringUtils::isNotBlank)
                                    .map(URLCodecUtils::decode)
                                    .map(URLCodecUtils::encode)
                                    .sorted().collect(Collectors.joining(","));
                        } else {
                            fieldValueStr = URLCodecUtils.decode(fieldValueStr);
                            fieldValue = URLCodecUtils.encode(fieldValueStr);
                        }

                    } else if (fieldProp instanceof IDecimalFormatSupport && label != null && label.startsWith(NcEntityTypeUtil.getDataTypeNumberCap())) {
                        // Only for number-format properties whose label carries the number prefix;
                        // the property's getOriginalValue replaces the submitted value.
                        fieldValue = ((IDecimalFormatSupport) fieldProp).getOriginalValue(fieldValue);
                    }
                    return fieldValue;
                })
                .filter(e -> Objects.nonNull(e) && StringUtils.isNotBlank(e.toString()))
                .map(Object::toString)
                .collect(Collectors.joining(","));

        // This runs on the joined string, so commas produced by line breaks cannot be told apart
        // from the separators added by the join. Text and multilingual text strip breaks, text
        // areas keep them, and every other property turns them into commas.
        if (fieldProp instanceof NoCodeTextProp || fieldProp instanceof MuliLangTextProp) {
            valueStr = valueStr.replace("\r\n", "")
                    .replace("\n", "");
        }else if(fieldProp instanceof TextAreaProp){
          //ignore
        } else {
            //统一多值字符占位.
            valueStr = valueStr.replace("\r\n", ",").replace("\n", ",");
        }

        if (fieldProp instanceof NoCodeProp) {
            if (fieldProp instanceof IDateFormatSupport) {
                // Date-format properties return their formatted value directly and skip
                // tryConvertValue.
                return ((IDateFormatSupport) fieldProp).getFormattedValue(valueStr);
            }
            Object value = ((NoCodeProp) fieldProp).tryConvertValue(valueStr);
            // A value that tryConvertValue cannot convert comes back as null and becomes an empty
            // string.
            return value == null ? "" : value.toString();
        } else if (fieldProp instanceof BigIntProp) {
            // Parsing as BigDecimal and printing with toPlainString avoids exponent notation, so
            // "1E+3" gives "1000". An empty string or a multi-value string such as "1,2" fails to
            // parse and yields "".
            try {
                return new BigDecimal(valueStr).toPlainString();
            } catch (Exception ignore) {
            }
            return "";
        } else {
            // Any other property gets the joined string after line-break handling only.
            return valueStr;
        }
    }

    /**
     * 将map集合转换为filterItem
     *
     * @param sources 源数据
     * @return List<FilterItem>
     */
    public static List<FilterItem> convert(List<Map<String, Object>> sources) {
        // Converts each map independently, preserving order.
        return sources.stream()
                .map(FilterBuilderUtils::convert)
                .collect(Collectors.toList());
    }

    /**
     * 将map集合转换为filterItem
     *
     * @param source 源数据
     * @return FilterItem
     */
    public static FilterItem convert(Map<String, Object> source) {
        FilterItem filterItem = new FilterItem();
        // The fieldName, fieldType and compareType entries must be Strings or absent, or the casts
        // throw. The value entry must be present, because a null list from getValueList cannot be
        // streamed by convertFilterValues.
        filterItem.setFieldName((String) source.get(FIELD_NAME));
        filterItem.setFieldType((String) source.get(FIELD_TYPE));
        filterItem.setCompareType((String) source.get(COMPARE_TYPE));
        List<Map<String, Object>> filterValues = getValueList(source.get(VALUE));
        filterItem.setValue(convertFilterValues(filterValues));
        return filterItem;
    }

    /**
     * 将map集合转换为filterValue的集合
     *
     * @param sources 源数据
     * @return List<FilterValue>
     */
    public static List<FilterValue> convertFilterValues(List<Map<String, Object>> sources) {
        // Converts each map, preserving order.
        return sources.stream()
                .map(FilterBuilderUtils::convertFilterValue)
                .collect(Collectors.toList());
    }

    /**
     * 将map集合转换为filterValue
     *
     * @param source 源数据
     * @return FilterValue
     */
    public static FilterValue convertFilterValue(Map<String, Object> source) {
        FilterValue filterValue = new FilterValue();
        filterValue.setLabel((String) source.get(LABEL));
        filterValue.setType((String) source.get(TYPE));
        // fieldValue is kept as a raw Object; valueList2String decides later how to render it.
        filterValue.setFieldValue(source.get(FIELD_VALUE));
        return filterValue;
    }

    /**
     * 获取提交过来的filter数据
     *
     * @param value 待处理value
     * @return List<Map < String, Object>>
     */
    public static List<Map<String, Object>> getValueList(Object value) {
        List<Map<String, Object>> valueList;
        // A String is treated as a JSON array of objects. Raw newlines are escaped to a
        // backslash-n pair before parsing because a literal newline is not allowed inside a JSON
        // string, as happens with multi-line text-area input.
        if (value instanceof String) {
            // textarea换行符问题，先处理一下
            value = ((String) value).replace("\n", "\\n");
            valueList = SerializationUtils.fromJsonStringToList((String) value, Object.class);
        } else {
            // Any other input is cast unchecked to a list of maps, and null stays null.
            valueList = (List<Map<String, Object>>) value;
        }
        return valueList;
    }
}
