// Stand-in for the host's ValidateContext: the entity types and required languages a validation runs with.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;

public class ValidateContext {
    private MainEntityType billEntityType;
    private List<String> mustInputLang = new ArrayList<>();

    public ValidateContext(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    /** The stand-in validates whole bills, so the sub entity type is the bill's own type. */
    public MainEntityType getSubEntityType() {
        return billEntityType;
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
