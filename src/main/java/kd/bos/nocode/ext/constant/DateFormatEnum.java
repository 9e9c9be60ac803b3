/*
 * Maps a stored date-format code to a localized name and a date pattern string; getByCode turns a
 * code into a constant and returns an empty Optional when none matches.
 */
package kd.bos.nocode.ext.constant;

import java.util.Optional;

import kd.bos.nocode.constant.MultiLangEnumBridge;

/**
 * 日期格式枚取值
 * 0: 长日期，yyyy-MM-dd HH:mm:ss
 * 1: 短日期，yyyy-MM-dd
 */

public enum DateFormatEnum {
    DATE_TIME("0", new MultiLangEnumBridge("长日期", "DateFormatEnum_0", "bos-nocode-ext"), "yyyy-MM-dd HH:mm:ss"),
    DATE("1", new MultiLangEnumBridge("短日期", "DateFormatEnum_1", "bos-nocode-ext"), "yyyy-MM-dd");

    private final String code;
    private final MultiLangEnumBridge bridge;
    /**
     * Pattern letters follow the Java date-format convention: yyyy year, MM month, dd day, HH
     * 24-hour clock, mm minutes, ss seconds.
     */
    private final String pattern;

    DateFormatEnum(String code, MultiLangEnumBridge bridge, String pattern) {
        this.code = code;
        this.bridge = bridge;
        this.pattern = pattern;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return this.bridge.loadKDString();
    }

    public String getPattern() {
        return pattern;
    }

    public static Optional<DateFormatEnum> getByCode(String code) {
        for (DateFormatEnum value : values()) {
            // equalsIgnoreCase is called on the constant's code, so a null argument just fails to
            // match and yields Optional.empty() instead of throwing.
            if (value.getCode().equalsIgnoreCase(code)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}
