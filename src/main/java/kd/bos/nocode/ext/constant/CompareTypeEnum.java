/*
 * Defines the filter comparison operators, each pairing a string id with a localized label.
 * Callers store only the id and turn it back into a constant with getById, which throws on an
 * unknown id; getDesc gives the display text in the current language. The leading digits of an id
 * group operators by field kind, and the last two digits pick the variant, so 201 and 202 are
 * number equal and number not equal.
 */
package kd.bos.nocode.ext.constant;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.nocode.constant.MultiLangEnumBridge;
import kd.bos.nocode.restapi.common.exception.RestApiException;

public enum CompareTypeEnum {

    /**
     * 枚举大类
     * 文本 数字 日期 下拉框
     * 001：文本类
     * 102: 文本不等于（模糊匹配）
     * 201：数字类
     * 301：枚举类
     * 401：日期范围
     * 501: 空、非空
     * 601: 日期大于
     * 701：当前用户
     * 801：数字比较
     */

    /**
     * 文本类, 等于
     */
    ENUM_EQ("001", new MultiLangEnumBridge("等于存在值", "CompareTypeEnum_0", "bos-nocode-ext")),
    /**
     * 文本不等于（模糊匹配）
     */
    TEXT_NC("102", new MultiLangEnumBridge("文本不等于类型（模糊匹配）", "CompareTypeEnum_1", "bos-nocode-ext")),
    /**
     * 数字类, 等于
     */
    NUMBER_EQ("201", new MultiLangEnumBridge("数字等于", "CompareTypeEnum_2", "bos-nocode-ext")),

    /**
     * 数字类, 不等于
     */
    NUMBER_NQ("202", new MultiLangEnumBridge("数字不等于", "CompareTypeEnum_3", "bos-nocode-ext")),

    /**
     * 下拉选项, 在..中
     */
    SELECT_IN("301", new MultiLangEnumBridge("下拉选项, 在...中", "CompareTypeEnum_4", "bos-nocode-ext")),

    /**
     * 下拉选项, 不在..中
     */
    SELECT_NI("302", new MultiLangEnumBridge("下拉选项，不在...中", "CompareTypeEnum_5", "bos-nocode-ext")),

    /**
     * 日期范围, 在......中
     */
    DATE_BETWEEN("401", new MultiLangEnumBridge("日期范围，在……中", "CompareTypeEnum_6", "bos-nocode-ext")),
    /**
     * 日期范围, 不在......中
     */
    DATE_NOT_BETWEEN("402", new MultiLangEnumBridge("日期范围，不在……中", "CompareTypeEnum_7", "bos-nocode-ext")),
    /**
     * 为空
     */
    EMPTY("501", new MultiLangEnumBridge("为空", "CompareTypeEnum_8", "bos-nocode-ext")),
    /**
     * 不为空
     */
    NOT_EMPTY("502", new MultiLangEnumBridge("不为空", "CompareTypeEnum_9", "bos-nocode-ext")),

    /**
     * 日期大于
     */
    DATE_BT("601", new MultiLangEnumBridge("日期大于", "CompareTypeEnum_10", "bos-nocode-ext")),

    /**
     * 日期小于
     */
    DATE_LT("602", new MultiLangEnumBridge("日期小于", "CompareTypeEnum_11", "bos-nocode-ext")),
    /**
     * 日期小于等于
     */
    DATE_LQ("603", new MultiLangEnumBridge("日期小于等于", "CompareTypeEnum_12", "bos-nocode-ext")),
    /**
     * 日期大于等于
     */
    DATE_BQ("604", new MultiLangEnumBridge("日期大于等于", "CompareTypeEnum_13", "bos-nocode-ext")),
    /**
     * 当前用户
     */
    CUR_USER("701", new MultiLangEnumBridge("当前用户", "CompareTypeEnum_14", "bos-nocode-ext")),
    /**
     * 非当前用户
     */
    NOT_CUR_USER("702", new MultiLangEnumBridge("非当前用户", "CompareTypeEnum_15", "bos-nocode-ext")),

    /**
     * 数字大于
     */
    NUMBER_BT("801", new MultiLangEnumBridge("数字大于", "CompareTypeEnum_16", "bos-nocode-ext")),
    /**
     * 数字小于
     */
    NUMBER_LT("802", new MultiLangEnumBridge("数字小于", "CompareTypeEnum_17", "bos-nocode-ext")),
    /**
     * 数字小于等于
     */
    NUMBER_LQ("803", new MultiLangEnumBridge("数字小于等于", "CompareTypeEnum_18", "bos-nocode-ext")),
    /**
     * 数字大于等于
     */
    NUMBER_BQ("804", new MultiLangEnumBridge("数字大于等于", "CompareTypeEnum_19", "bos-nocode-ext")),
    /**
     * 下拉框等于
     */
    SELECT_EQ("1001", new MultiLangEnumBridge("下拉框等于", "CompareTypeEnum_20", "bos-nocode-ext")),
    /**
     * 下拉框不等于
     */
    SELECT_NQ("1002", new MultiLangEnumBridge("下拉框不等于", "CompareTypeEnum_21", "bos-nocode-ext")),
    /**
     * 日期等于
     */
    DATE_NQ("1101", new MultiLangEnumBridge("日期等于", "CompareTypeEnum_22", "bos-nocode-ext")),
    /**
     * 日期不等于
     */
    DATE_EQ("1102", new MultiLangEnumBridge("日期不等于", "CompareTypeEnum_23", "bos-nocode-ext")),
    /**
     * 关联表单等于
     */
    REF_BILL_NQ("1201", new MultiLangEnumBridge("关联表单等于", "CompareTypeEnum_24", "bos-nocode-ext")),
    /**
     * 关联表单不等于
     */
    REF_BILL_EQ("1202", new MultiLangEnumBridge("关联表单不等于", "CompareTypeEnum_25", "bos-nocode-ext")),
    /**
     * 文本精确等于
     */
    TEXT_EXACT_EQ("1301", new MultiLangEnumBridge("文本精确等于", "CompareTypeEnum_26", "bos-nocode-ext")),
    /**
     * 文本模糊匹配
     */
    TEXT_FUZZY_EQ("1401", new MultiLangEnumBridge("文本模糊匹配", "CompareTypeEnum_27", "bos-nocode-ext")),
    /**
     * 关联表单在...之中
     */
    REF_BILL_IN("1501", new MultiLangEnumBridge("关联表单在...之中", "CompareTypeEnum_28", "bos-nocode-ext")),
    /**
     * 关联表单不在...之中
     */
    REF_BILL_NI("1502", new MultiLangEnumBridge("关联表单不在...之中", "CompareTypeEnum_29", "bos-nocode-ext")),
    /**
     * 当前用户组织
     */
    CUR_USER_ORG("1701", new MultiLangEnumBridge("当前用户组织", "CompareTypeEnum_30", "bos-nocode-ext")),
    /**
     * 非当前用户组织
     */
    NOT_CUR_USER_ORG("1702", new MultiLangEnumBridge("非当前用户组织", "CompareTypeEnum_31", "bos-nocode-ext")),
    /**
     * The lone semicolon ends the constant list, so a new operator can be added above it with a
     * trailing comma and no other edit.
     */
    ;

    /**
     * Stable string code of the operator; getById matches it exactly, so each id must stay unique,
     * and leading zeros count: "001" and "1" differ.
     */
    private final String id;
    /**
     * Holds the default text, resource key and project key for the label; the text is only
     * resolved when getDesc is called.
     */
    private final MultiLangEnumBridge bridge;

    CompareTypeEnum(String id, MultiLangEnumBridge bridge) {
        this.id = id;
        this.bridge = bridge;
    }

    public String getId() {
        return id;
    }

    /**
     * Resolves the label through the bridge on each call, so the result follows the caller's
     * current language rather than being fixed when the enum loads.
     */
    public String getDesc() {
        return this.bridge.loadKDString();
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id equals the
     * argument.
     */
    public static CompareTypeEnum getById(String id) {
        for (CompareTypeEnum value : values()) {
            // Objects.equals keeps a null argument from throwing here; since no constant has a
            // null id, null falls through to the exception below.
            if (Objects.equals(id, value.getId())) {
                return value;
            }
        }
        // No match is an error rather than a default: for id "999" the message is the localized
        // prefix followed by 999, thrown as a RestApiException.
        throw new RestApiException(ResManager.loadKDString("没有对应的枚举常量，id=", "CompareTypeEnum_32", "bos-nocode-ext") + id);
    }


}
