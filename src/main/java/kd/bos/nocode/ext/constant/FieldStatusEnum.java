package kd.bos.nocode.ext.constant;

import kd.bos.nocode.constant.MultiLangEnumBridge;

/**
 * 设计器字段控件的状态
 * 0: 可编辑
 * 1: 只读
 * 2: 隐藏
 */
public enum FieldStatusEnum {
    EDITABLE("0", new MultiLangEnumBridge("可编辑", "FieldStatusEnum_0", "bos-nocode-ext")),
    READONLY("1", new MultiLangEnumBridge("只读", "FieldStatusEnum_1", "bos-nocode-ext")),
    HIDDEN("2", new MultiLangEnumBridge("隐藏", "FieldStatusEnum_2", "bos-nocode-ext"));

    private final String code;
    private final MultiLangEnumBridge bridge;

    FieldStatusEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return this.bridge.loadKDString();
    }
}
