/*
 * Plain serializable holder of one filter row that is written and read only through its accessors;
 * it checks nothing, so every field, including the value list, may be null until set.
 */
package kd.bos.nocode.ext.metadata.entity.filter.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 一行过滤条件：字段、字段类型、比较方式（CompareTypeEnum 的 id）和值
 */
public class FilterItem implements Serializable {

    private static final long serialVersionUID = 3283960829366018423L;

    private String fieldName;

    private String fieldType;

    private String compareType;

    /**
     * The getter and setter pass this list reference straight through with no copy, so edits made
     * on either side change this item.
     */
    private List<FilterValue> value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public void setValue(List<FilterValue> value) {
        this.value = value;
    }
}
