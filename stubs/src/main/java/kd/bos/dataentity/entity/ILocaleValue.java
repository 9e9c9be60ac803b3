// Stand-in for the host's ILocaleValue: a text with one value per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue extends Map<String, String> {
    String getLocaleValue();

    void setLocaleValue(String value);

    void setItem(String localeId, String value);
}
