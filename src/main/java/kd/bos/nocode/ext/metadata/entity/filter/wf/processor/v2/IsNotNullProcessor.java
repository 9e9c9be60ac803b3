/*
 * Yields a constant condition from the field key string alone, never from a field value; the
 * filter values and compare type are ignored.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2;

import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;

import org.apache.commons.lang3.StringUtils;

/**
 * is not null processor
 * ${fieldKey} 非空时为恒真条件，否则为恒假条件
 */
public class IsNotNullProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldKey, FilterField parseFilterField, CompareType compareType, List<FilterValue> filterValueList) {
        // Null, empty and whitespace-only keys all count as blank here and give the always-false
        // (1 != 1).
        return StringUtils.isNotBlank(fieldKey) ? "(1 = 1)" : "(1 != 1)";
    }
}
