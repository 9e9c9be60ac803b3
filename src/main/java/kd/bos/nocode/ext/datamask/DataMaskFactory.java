package kd.bos.nocode.ext.datamask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 数据脱敏处理器工厂。
 * maskType (the "maskType" entry of the DataMasking setting, case ignored):
 * all 全部隐藏; name 姓名; phone 手机号/电话; email 邮箱; idcard 身份证号; bankcard 银行卡号;
 * custom 自定义（"prefixLength" 保留前几位、"suffixLength" 保留后几位）.
 * Every setting may give "maskChar" (default "*"). A null or unknown type gets the pass-through
 * processor, which returns the text unchanged.
 */
public final class DataMaskFactory {

    public static final String ALL = "all";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String ID_CARD = "idcard";
    public static final String BANK_CARD = "bankcard";
    public static final String CUSTOM = "custom";

    /**
     * 自定义脱敏：保留前几位
     */
    public static final String PREFIX_LENGTH = "prefixLength";
    /**
     * 自定义脱敏：保留后几位
     */
    public static final String SUFFIX_LENGTH = "suffixLength";

    /**
     * 不脱敏：原样返回文本
     */
    private static final IDataMaskProcessor NONE = new IDataMaskProcessor() {
        @Override
        public String getDesensitizeValue(Map config, Object value) {
            return getText(value);
        }
    };

    private static final Map<String, IDataMaskProcessor> PROCESSORS = new HashMap<>(8);

    static {
        // 全部隐藏：每个字符都替换
        PROCESSORS.put(ALL, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                String text = getText(value);
                return keep(text, 0, 0, getMaskChar(config));
            }
        });
        // 姓名：只保留第一个字，如 张**
        PROCESSORS.put(NAME, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                return keep(getText(value), 1, 0, getMaskChar(config));
            }
        });
        // 手机号/电话：保留前3位和后4位，如 138****5678
        PROCESSORS.put(PHONE, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                return keep(getText(value), 3, 4, getMaskChar(config));
            }
        });
        // 邮箱：@ 前只保留第一个字符，域名保留，如 z***@example.com；没有 @ 时按全文处理
        PROCESSORS.put(EMAIL, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                String text = getText(value);
                if (text == null) {
                    return null;
                }
                int at = text.lastIndexOf('@');
                if (at <= 0) {
                    return keep(text, 1, 0, getMaskChar(config));
                }
                return keep(text.substring(0, at), 1, 0, getMaskChar(config)) + text.substring(at);
            }
        });
        // 身份证号：保留前6位（地区码）和后4位，如 110101********1234
        PROCESSORS.put(ID_CARD, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                return keep(getText(value), 6, 4, getMaskChar(config));
            }
        });
        // 银行卡号：保留前4位和后4位
        PROCESSORS.put(BANK_CARD, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                return keep(getText(value), 4, 4, getMaskChar(config));
            }
        });
        // 自定义：按设置保留前几位和后几位，缺省或无法解析时为 0
        PROCESSORS.put(CUSTOM, new IDataMaskProcessor() {
            @Override
            public String getDesensitizeValue(Map config, Object value) {
                return keep(getText(value), toInt(config, PREFIX_LENGTH), toInt(config, SUFFIX_LENGTH),
                        getMaskChar(config));
            }
        });
    }

    private DataMaskFactory() {
    }

    public static IDataMaskProcessor getDataMaskprocessor(String maskType) {
        if (maskType == null) {
            return NONE;
        }
        return PROCESSORS.getOrDefault(maskType.trim().toLowerCase(Locale.ROOT), NONE);
    }

    private static int toInt(Map config, String key) {
        Object v = config == null ? null : config.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
