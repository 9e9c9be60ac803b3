package kd.bos.nocode.ext.datamask;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;

/**
 * 数据脱敏处理器：按脱敏设置隐藏文本的一部分。
 * config is the whole "DataMasking" map of the text property ("maskType" plus the keys of that type);
 * value is a String or a locale value, of which the current-language text is masked.
 */
public interface IDataMaskProcessor {

    /**
     * 脱敏字符的配置键，缺省为 "*"
     */
    String MASK_CHAR = "maskChar";

    String getDesensitizeValue(Map config, Object value);

    /**
     * The text to mask: the current-language text of a locale value, otherwise String.valueOf.
     * null gives null.
     */
    default String getText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        return String.valueOf(value);
    }

    default String getMaskChar(Map config) {
        Object c = config == null ? null : config.get(MASK_CHAR);
        return c == null || c.toString().isEmpty() ? "*" : c.toString();
    }

    /**
     * Keeps the first {@code prefix} and the last {@code suffix} characters and replaces each
     * character between them with the mask character. When the kept parts would cover the whole
     * text, they are shrunk so that at least one character is hidden (a one-character text is
     * hidden whole).
     */
    default String keep(String text, int prefix, int suffix, String maskChar) {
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
