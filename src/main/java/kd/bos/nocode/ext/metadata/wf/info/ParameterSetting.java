package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One named parameter (header or query parameter) of an API call; valueType as in UpdateSettingItem.
 */
@DataEntityTypeAttribute(name = "ParameterSetting")
public class ParameterSetting {

    private String name;
    private String valueType;
    private String value;

    @SimplePropertyAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
