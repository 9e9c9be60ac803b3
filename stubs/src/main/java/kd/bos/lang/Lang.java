// Stand-in for the host's Lang: the languages; the current one is RequestContext's.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The current request's language. */
    public static Lang get() {
        RequestContext rc = RequestContext.get();
        return rc.getLang() == null ? defaultLang() : rc.getLang();
    }

    public static Lang defaultLang() {
        return zh_CN;
    }

    /** Reads "zh_CN" or "zh-CN" style names; null for an unknown name. */
    public static Lang from(String name) {
        if (name == null) {
            return null;
        }
        String n = name.replace('-', '_');
        for (Lang l : values()) {
            if (l.name().equalsIgnoreCase(n)) {
                return l;
            }
        }
        return null;
    }

    /** The IETF tag, e.g. "zh-CN". */
    public String getLangTag() {
        return name().replace('_', '-');
    }
}
