/*
 * Turns a contains-style condition into a filter fragment. FilterBuilderUtils joins the values
 * into one string. A blank result matches empty cells, picture fields go to a
 * pictureFieldNameLikeFunc call, and all other fields get a wildcard like pattern.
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
 * @description 〈Like ，没有包含，默认认为 like 〉
 */
public class LikeProcessor implements NoCodeFilterMetadataProcessor {

    /**
     * The doubled %% are String.format escapes, so field name with value abc produces (name like
     * '%abc%').
     */
    public final static String OP_FORMAT = "(%s like '%%%s%%')";

    @Override
    public String process(String fieldName, FilterField filterField, CompareType compareType, List<FilterValue> valueList) {
        String valueStr = FilterBuilderUtils.valueList2String(filterField.getFieldProp(), valueList);
        if (StringUtils.isBlank(valueStr)) {
            // Blank input, including whitespace only, matches null, empty or single-space values
            // instead of a pattern.
            return String.format("(%s = null OR %s = '' OR %s = ' ')", fieldName, fieldName, fieldName);
        }
        // 图片字段特殊处理
        if (filterField.getFieldProp() instanceof PictureProp) {
            // The operator is passed as the quoted text like, and the value goes in double quotes
            // rather than single quotes.
            return String.format("(pictureFieldNameLikeFunc(%s, \"%s\", \"%s\"))", fieldName, "like", valueStr);
        }
        // 默认，走like
        return String.format(OP_FORMAT, fieldName, valueStr);
    }

}
