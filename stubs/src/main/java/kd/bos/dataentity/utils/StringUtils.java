// Stand-in for the host's StringUtils: text tests that also take objects (a multilingual text is blank only when every language is).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.ILocaleValue;

public class StringUtils {
    private StringUtils() {
    }

    private static String text(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof ILocaleValue) {
            String current = ((ILocaleValue) obj).getLocaleValue();
            if (org.apache.commons.lang3.StringUtils.isNotBlank(current)) {
                return current;
            }
            return ((ILocaleValue) obj).values().stream().filter(org.apache.commons.lang3.StringUtils::isNotBlank)
                .findFirst().orElse(current);
        }
        return obj.toString();
    }

    public static boolean isBlank(Object obj) {
        return org.apache.commons.lang3.StringUtils.isBlank(text(obj));
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text(obj));
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNumeric(String str) {
        return org.apache.commons.lang3.StringUtils.isNumeric(str);
    }

    public static int length(String str) {
        return str == null ? 0 : str.length();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String join(Object[] items, String separator) {
        return org.apache.commons.lang3.StringUtils.join(items, separator);
    }

    public static String left(String str, int len) {
        return org.apache.commons.lang3.StringUtils.left(str, len);
    }

    public static String replace(String text, String search, String replacement) {
        return org.apache.commons.lang3.StringUtils.replace(text, search, replacement);
    }
}
