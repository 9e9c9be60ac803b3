/*
 * Serializable start/end pair of strings for the two ends of a range input box, such as default
 * values or placeholder text, persisted through the annotated Start and End getters. The two ends
 * are independent and may be null. The two-argument constructor sets both at once; the no-argument
 * one leaves them null.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 范围输入框的起止文本（默认值、占位提示）
 */
@DataEntityTypeAttribute(name = "NoCodeRangeInputTextField")
public class NoCodeRangeInputTextField implements Serializable {

    private static final long serialVersionUID = 5530941880371453307L;

    private String start;

    private String end;

    public NoCodeRangeInputTextField() {
    }

    public NoCodeRangeInputTextField(String start, String end) {
        this.start = start;
        this.end = end;
    }

    @SimplePropertyAttribute(name = "Start")
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @SimplePropertyAttribute(name = "End")
    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
