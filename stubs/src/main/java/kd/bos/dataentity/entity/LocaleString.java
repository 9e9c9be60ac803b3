// Stand-in for the host's LocaleString: a Map of language (e.g. "zh_CN") to text; the current language comes from RequestContext.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    /** The text in the current language. */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            ls.putAll(map);
        }
        return ls;
    }

    /** The text in the current language, else the default language's text. */
    @Override
    public String getLocaleValue() {
        String v = get(Lang.get().toString());
        return v != null ? v : getDefaultItem();
    }

    @Override
    public void setLocaleValue(String value) {
        put(Lang.get().toString(), value);
    }

    @Override
    public void setItem(String localeId, String value) {
        put(localeId, value);
    }

    @Override
    public String getDefaultItem() {
        return get(Lang.defaultLang().toString());
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
