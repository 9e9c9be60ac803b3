package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One result of a calculate node: the variable key and name and the expression that fills it.
 */
@DataEntityTypeAttribute(name = "CalcSettingItem")
public class CalcSettingItem {

    private String key;
    private String name;
    private String dataType;
    private String expression;

    @SimplePropertyAttribute(name = "key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "dataType")
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @SimplePropertyAttribute(name = "expression")
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
