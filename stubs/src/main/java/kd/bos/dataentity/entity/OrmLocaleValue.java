// Stand-in for the host's OrmLocaleValue: the multilingual value of a field as held in a DynamicObject.
package kd.bos.dataentity.entity;

import kd.bos.lang.Lang;

public class OrmLocaleValue extends LocaleValue implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    @Override
    public String getDefaultItem() {
        return get(Lang.defaultLang().toString());
    }
}
