// Stand-in for the host's ValidateContext: the entity types and required languages a validation runs with.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;

public class ValidateContext {
    private MainEntityType billEntityType;
    private MainEntityType subEntityType;
    private List<String> mustInputLang = new ArrayList<>();

    public ValidateContext(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
        this.subEntityType = billEntityType;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    public MainEntityType getSubEntityType() {
        return subEntityType;
    }

    public void setSubEntityType(MainEntityType subEntityType) {
        this.subEntityType = subEntityType;
    }

    public List<String> getMustInputLang() {
        return mustInputLang;
    }

    public void setMustInputLang(List<String> mustInputLang) {
        this.mustInputLang = mustInputLang;
    }

    /** Turns language tags such as "zh_CN" into their display names, joined with commas. */
    public static String switchLang(List<String> langs) {
        return langs.stream()
                .map(l -> Locale.forLanguageTag(l.replace('_', '-')).getDisplayName(Locale.ROOT))
                .collect(Collectors.joining(","));
    }
}
