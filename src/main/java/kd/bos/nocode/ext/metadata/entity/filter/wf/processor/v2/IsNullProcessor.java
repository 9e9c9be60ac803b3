/*
 * Yields a constant condition decided only by whether the field key string is blank. The field's
 * data, the compare type and the filter values play no part.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2;

import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;

import org.apache.commons.lang3.StringUtils;

/**
 * is null processor
 * ${fieldKey} 为空时为恒真条件，否则为恒假条件
 */
public class IsNullProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldKey, FilterField parseFilterField, CompareType compareType, List<FilterValue> filterValueList) {
        // A null, empty or whitespace-only key gives (1 = 1); any other key gives (1 != 1).
        return StringUtils.isBlank(fieldKey) ? "(1 = 1)" : "(1 != 1)";
    }
}
