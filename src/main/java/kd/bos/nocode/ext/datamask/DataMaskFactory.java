package kd.bos.nocode.ext.datamask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;

/**
 * 数据脱敏处理器工厂。
 * maskType (the "maskType" entry of the DataMasking setting, case ignored):
 * all 全部隐藏; name 姓名; phone 手机号/电话; email 邮箱; idcard 身份证号; bankcard 银行卡号;
 * custom 自定义（"prefixLength" 保留前几位、"suffixLength" 保留后几位）.
 * Every setting may give "maskChar" (default "*"). A null or unknown type gets the pass-through
 * processor, which returns the text unchanged.
 */
public final class DataMaskFactory {

    private static final String ALL = "all";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String ID_CARD = "idcard";
    private static final String BANK_CARD = "bankcard";
    private static final String CUSTOM = "custom";

    /**
     * 自定义脱敏：保留前几位
     */
    private static final String PREFIX_LENGTH = "prefixLength";
    /**
     * 自定义脱敏：保留后几位
     */
    private static final String SUFFIX_LENGTH = "suffixLength";

    /**
     * 脱敏字符的配置键，缺省为 "*"
     */
    private static final String MASK_CHAR = "maskChar";

    /**
     * 不脱敏：原样返回文本
     */
    private static final IDataMaskProcessor NONE = (config, value) -> getText(value);

    private static final Map<String, IDataMaskProcessor> PROCESSORS = new HashMap<>(8);

    static {
        // 全部隐藏：每个字符都替换
        PROCESSORS.put(ALL, keeping(0, 0));
        // 姓名：只保留第一个字，如 张**
        PROCESSORS.put(NAME, keeping(1, 0));
        // 手机号/电话：保留前3位和后4位，如 138****5678
        PROCESSORS.put(PHONE, keeping(3, 4));
        // 邮箱：@ 前只保留第一个字符，域名保留，如 z***@example.com；没有 @ 时按全文处理
        PROCESSORS.put(EMAIL, (config, value) -> {
            String text = getText(value);
            if (text == null) {
                return null;
            }
            int at = text.lastIndexOf('@');
            if (at <= 0) {
                return keep(text, 1, 0, getMaskChar(config));
            }
            return keep(text.substring(0, at), 1, 0, getMaskChar(config)) + text.substring(at);
        });
        // 身份证号：保留前6位（地区码）和后4位，如 110101********1234
        PROCESSORS.put(ID_CARD, keeping(6, 4));
        // 银行卡号：保留前4位和后4位
        PROCESSORS.put(BANK_CARD, keeping(4, 4));
        // 自定义：按设置保留前几位和后几位，缺省或无法解析时为 0
        PROCESSORS.put(CUSTOM, (config, value) -> keep(getText(value), toInt(config, PREFIX_LENGTH),
                toInt(config, SUFFIX_LENGTH), getMaskChar(config)));
    }

    /** A processor that keeps the first {@code prefix} and last {@code suffix} characters of the text. */
    private static IDataMaskProcessor keeping(int prefix, int suffix) {
        return (config, value) -> keep(getText(value), prefix, suffix, getMaskChar(config));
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

    /**
     * The text to mask: the current-language text of a locale value, otherwise String.valueOf.
     * null gives null.
     */
    private static String getText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        return String.valueOf(value);
    }

    private static String getMaskChar(Map config) {
        Object c = config == null ? null : config.get(MASK_CHAR);
        return c == null || c.toString().isEmpty() ? "*" : c.toString();
    }

    /**
     * Keeps the first {@code prefix} and the last {@code suffix} characters and replaces each
     * character between them with the mask character. When the kept parts would cover the whole
     * text, they are shrunk so that at least one character is hidden (a one-character text is
     * hidden whole).
     */
    private static String keep(String text, int prefix, int suffix, String maskChar) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        int[] cps = text.codePoints().toArray();
        int len = cps.length;
        int pre = Math.max(0, prefix);
        int suf = Math.max(0, suffix);
        while (pre + suf >= len && (pre > 0 || suf > 0)) {
            if (suf >= pre && suf > 0) {
                suf--;
            } else {
                pre--;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i < pre || i >= len - suf) {
                sb.appendCodePoint(cps[i]);
            } else {
                sb.append(maskChar);
            }
        }
        return sb.toString();
    }
}
