/*
 * Builds the negated contains filter. FilterBuilderUtils joins the values, and an empty result
 * matches non-empty cells. Picture fields call pictureFieldNameLikeFunc with not like, and other
 * fields exclude the wildcard match.
 */
package kd.bos.nocode.ext.metadata.entity.filter.formula.processor;

import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.PictureProp;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.FilterBuilderUtils;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 〈Not Like〉
 */
public class NotLikeProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldName, FilterField filterField, CompareType compareType, List<FilterValue> valueList) {
        String valueStr = FilterBuilderUtils.valueList2String(filterField.getFieldProp(), valueList);
        // Uses isEmpty rather than the like processor's isBlank, so a whitespace-only value falls
        // through to the pattern branches.
        if (StringUtils.isEmpty(valueStr)) {
            return String.format("(%s <> '' AND %s <> ' ' AND %s <> null)", fieldName, fieldName, fieldName);
        }
        if (filterField.getFieldProp() instanceof PictureProp) {
            return String.format("(pictureFieldNameLikeFunc(%s, \"%s\", \"%s\"))", fieldName, "not like", valueStr);
        } else {
            // Rows that are null, empty or a single space are OR-ed back in, so value abc on field
            // name keeps both the rows that don't contain abc and the empty rows.
            return String.format("(%s not like '%%%s%%' OR (%s = null OR %s = '' OR %s = ' '))", fieldName, valueStr, fieldName, fieldName, fieldName);
        }
    }

}
