package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One result of a calculate node: the variable key and name.
 */
@DataEntityTypeAttribute(name = "CalcSettingItem")
public class CalcSettingItem {

    private String key;
    private String name;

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
}
