package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;

/**
 * 过滤条件处理器：把一行过滤条件（字段、比较方式、值）转换为过滤表达式。
 * Its caller creates the processor of the scene (list, formula, workflow) and calls it.
 */
public interface NoCodeFilterMetadataProcessor {

    String process(String fieldName, FilterField filterField, CompareType compareType, List<FilterValue> values);
}
