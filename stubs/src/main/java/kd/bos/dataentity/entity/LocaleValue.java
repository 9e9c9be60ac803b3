// Stand-in for the host's LocaleValue: a language-to-text map whose plain value is the current language's text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleValue extends HashMap<String, String> implements ILocaleValue {
    private static final long serialVersionUID = 1L;

    public LocaleValue() {
    }

    public LocaleValue(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(Lang.get().toString());
        return v != null ? v : get(Lang.defaultLang().toString());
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
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
