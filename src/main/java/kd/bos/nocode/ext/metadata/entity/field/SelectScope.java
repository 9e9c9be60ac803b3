/*
 * Serializable scope for a related-form field: an enable flag and a list of filter rows, each a
 * map with keys such as fieldName, compareType and value. Both are persisted through the annotated
 * getters, and the list starts empty rather than null.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 关联表单的可选范围：启用时，value中的过滤行（fieldName、compareType、value...）限定可选数据
 */
@DataEntityTypeAttribute(name = "SelectScope")
public class SelectScope implements Serializable {

    private static final long serialVersionUID = -1581263326418417069L;

    private boolean enable = false;

    /**
     * 过滤行列表，每行至少含fieldName
     */
    private List<Map<String, Object>> value = new ArrayList<>(0);

    @SimplePropertyAttribute(name = "Enable")
    @DefaultValueAttribute("false")
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @SimplePropertyAttribute(name = "Value")
    public List<Map<String, Object>> getValue() {
        return value;
    }

    /**
     * Stores the given list as is, so passing null replaces the empty default with null.
     */
    public void setValue(List<Map<String, Object>> value) {
        this.value = value;
    }
}
