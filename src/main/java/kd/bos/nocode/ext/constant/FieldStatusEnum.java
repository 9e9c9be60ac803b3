/*
 * Maps designer field-control states to the status codes the form sends: editable "0", hidden "2".
 */
package kd.bos.nocode.ext.constant;

/**
 * 设计器字段控件的状态
 * 0: 可编辑
 * 1: 只读
 * 2: 隐藏
 */
public enum FieldStatusEnum {
    EDITABLE("0"),
    HIDDEN("2");

    private final String code;

    FieldStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
