package kd.bos.nocode.ext.constant;

/**
 * 设计器元素分类中的系统功能。
 * The constant names are the keys of the form's "SysSetting" JSON,
 * so toString() (the enum name) is used as the key.
 */
public enum ElementCategoryEnum {
    /** 系统功能：记录信息（创建人、创建时间、修改人、修改时间） */
    System_CategoryRecordInfo,
    /** 系统功能：单据编号 */
    System_CategoryBillNo
}
