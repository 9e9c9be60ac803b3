package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One field value written by an update or new bill node. valueType is value, var or expression
 * (see CustomJsonRow.ValueTypeEnum).
 */
@DataEntityTypeAttribute(name = "UpdateSettingItem")
public class UpdateSettingItem {

    private String fieldKey;
    private String valueType;
    private String value;

    @SimplePropertyAttribute(name = "fieldKey")
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @SimplePropertyAttribute(name = "valueType")
    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @SimplePropertyAttribute(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
