/*
 * Serializable min/max pair kept as strings and persisted through the two annotated getters. The
 * values are not parsed or compared here. Callers that need numbers parse them themselves, as
 * NoCodeSelectItemField does with Integer.parseInt.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 取值范围（最小值、最大值），如数字范围、选择数量、上传数量
 */
@DataEntityTypeAttribute(name = "NoCodeDataRangeField")
public class NoCodeDataRangeField implements Serializable {

    private static final long serialVersionUID = -2468750437622176210L;

    private String min;

    private String max;

    public NoCodeDataRangeField() {
    }

    public NoCodeDataRangeField(String min, String max) {
        this.min = min;
        this.max = max;
    }

    @SimplePropertyAttribute(name = "Min")
    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    @SimplePropertyAttribute(name = "Max")
    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
