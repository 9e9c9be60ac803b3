/*
 * Static string checks for workflow field types. Reference and primary-key types are matched
 * without regard to case, and a textarea input control on the compare type replaces the field
 * type.
 */
package kd.bos.nocode.ext.util;

import kd.bos.nocode.ext.metadata.entity.filter.CompareType;

/**
 * 流程字段类型工具.
 */
public abstract class WfFieldTypeUtils {

    /**
     * 判断是否为单据类型.
     * <p>单据，人员，组织</p>
     */
    public static boolean isRefBill(String dataType) {
        // 单据，人员，组织
        return "refbill".equalsIgnoreCase(dataType) || "user".equalsIgnoreCase(dataType) || "org".equalsIgnoreCase(dataType);
    }

    /**
     * 是否为主键类型.
     */
    public static boolean isPk(String fieldType) {
        return "pk".equalsIgnoreCase(fieldType);
    }

    /**
     * 获取流程字段类型，比较方式的输入控件为textarea时返回textarea.
     *
     * @return 字段type.
     */
    public static String getWfFieldType(String fieldType, CompareType compareType) {
        // Throws when compareType or its input control type is null; any other control type
        // returns fieldType unchanged.
        if (compareType.getInputCtlType().equals("textarea")) {
            fieldType = "textarea";
        }
        return fieldType;
    }
}
