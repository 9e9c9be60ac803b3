/*
 * Serializable holder of one value of a filter row, with its display text and type; it stores only
 * what its setters are given, with no checks or defaults, so all three may be null.
 */
package kd.bos.nocode.ext.metadata.entity.filter.pojo;

import java.io.Serializable;

/**
 * 过滤条件的一个值
 */
public class FilterValue implements Serializable {

    private static final long serialVersionUID = -1450243262532335197L;

    /**
     * 值
     */
    private Object fieldValue;
    /**
     * 显示文本（或值的类型标记，如下拉、数字）
     */
    private String label;
    /**
     * 值类型
     */
    private String type;

    /**
     * Returned untyped, so callers cast it themselves.
     */
    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
