package kd.bos.nocode.ext.constant;

/**
 * 设计器元素分类。
 * The constant names are the keys of the form's "Setting" (Categories.items) and "SysSetting" JSON,
 * so toString() (the enum name) is used as the key.
 */
public enum ElementCategoryEnum {
    /** 通用内容 */
    CategoryGeneralContent,
    /** 展示内容 */
    CategoryDisplayContent,
    /** 排列方式 */
    CategoryArrangement,
    /** 操作项 */
    CategoryOperation,
    /** 系统功能 */
    CategorySystem,
    /** 大纲 */
    Outline,
    /** 系统功能：记录信息（创建人、创建时间、修改人、修改时间） */
    System_CategoryRecordInfo,
    /** 系统功能：单据编号 */
    System_CategoryBillNo
}
