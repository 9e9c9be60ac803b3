/*
 * Emits a plain equality condition with no wildcard. The workflow field type is resolved from the
 * compare type and passed to FilterBuilderUtils, which turns the filter values into one string.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2;

import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.FilterBuilderUtils;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.nocode.ext.util.WfFieldTypeUtils;

/**
 * like processor
 * ${fieldKey} = ${fieldValue}
 */
public class LikeProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldKey, FilterField parseFilterField, CompareType compareType, List<FilterValue> filterValueList) {
        // compareType supplies both arguments: its own workflow field type and itself.
        String leftFieldType = WfFieldTypeUtils.getWfFieldType(compareType.getWfFieldType(), compareType);
        String valueStr = FilterBuilderUtils.valueList2String(leftFieldType, filterValueList);
        // The whole value string, however many filter values it came from, sits inside one pair of
        // quotes.
        return String.format("('%s' = '%s')", fieldKey, valueStr);
    }
}
