/*
 * Adds client-side validation rules for a field to an editor map, under the "rules" key as a JSON
 * array of rule objects. The entry point only builds format-pattern rules: URL, email, phone or
 * ID-card checks for no-code text fields. Each rule carries a value type, chosen from the field
 * class, plus a client regex and message taken from RegExpEnum. The required-value rule builder
 * shares the same array and type logic.
 */
package kd.bos.nocode.ext.metadata.entity.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.nocode.ext.constant.RegExpEnum;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;

/**
 * 字段校验规则构建器
 *
 */
public class ValidteRulesBuilder {
    /**
     * Keys written into the editor map and into each rule object; the client reads rules under
     * these exact names.
     */
    private final static String RULES = "rules";
    private final static String TYPE = "type";
    private final static String MESSAGE = "message";
    private final static String REQUIRED = "required";
    private final static String PATTERN = "pattern";

    private ValidteRulesBuilder() {

    }

    /**
     * Delegates only to buildPattern, so a call adds at most one rule.
     */
    public static void build(Field<?> field, Map<String,Object> editor) {
        buildPattern(field, editor);
    }

    /**
     * Creates the array on first use and reuses it afterwards, so repeated builds append rather
     * than replace. An existing "rules" value that is not a JSONArray makes the cast throw
     * ClassCastException.
     */
    private static JSONArray getOrCreateRules(Map<String,Object> editor) {
        return (JSONArray) editor.computeIfAbsent(RULES, k -> new JSONArray());
    }

    /**
     * Checks run in order and the first match wins. For example, a NoCodeMulRefBillField with
     * getMulti() of 0 skips the "array" branch and ends as "string" unless a later branch matches.
     * A NoCodeSelectItemField yields "array" only when isMulti() is true.
     */
    private static String getRuleType(Field<?> field) {
        if (field instanceof DateTimeField) {
            return "date";
        } else if (field instanceof DateRangeField || (field instanceof NoCodeMulRefBillField && ((NoCodeMulRefBillField) field).getMulti() > 0)) {
            return "array";
        } else if (field instanceof IntegerField) {
            return "integer";
        } else if (field instanceof NoCodeSelectItemField && ((NoCodeSelectItemField) field).isMulti()) {
            return "array";
        } else {
            return "string";
        }
    }

    /**
     * Appends a rule marking the value as mandatory, with the field's value type and the localized
     * "value cannot be empty" message.
     */
    private static void buildRequired(Field<?> field, Map<String,Object> editor) {
        JSONArray rules = getOrCreateRules(editor);
        JSONObject rule = new JSONObject();
        rule.put(REQUIRED, true);
        rule.put(TYPE, getRuleType(field));
        rule.put(MESSAGE, ResManager.loadKDString("值不能为空", "ValidteRulesBuilder_0", "bos-nocode-ext", new Object[0]));
        rules.add(rule);
    }

    /**
     * The format flags are tested in a fixed order: URL, email, phone, ID card. A text field with
     * several flags set gets only the first one's rule, and a field that is not a NoCodeTextField
     * gets none.
     */
    private static void buildPattern(Field<?> field, Map<String,Object> editor) {
        if (field instanceof NoCodeTextField && ((NoCodeTextField) field).isUrl()) {
            JSONArray rules = getOrCreateRules(editor);
            JSONObject rule = new JSONObject();
            rule.put(TYPE, getRuleType(field));
            rule.put(PATTERN, RegExpEnum.URL.getClientRegex());
            rule.put(MESSAGE, RegExpEnum.URL.getMessage());
            rules.add(rule);
        } else if (field instanceof NoCodeTextField && ((NoCodeTextField) field).isEMail()) {
            JSONArray rules = getOrCreateRules(editor);
            JSONObject rule = new JSONObject();
            rule.put(TYPE, getRuleType(field));
            rule.put(PATTERN, RegExpEnum.EMAIL.getClientRegex());
            rule.put(MESSAGE, RegExpEnum.EMAIL.getMessage());
            rules.add(rule);
        } else if (field instanceof NoCodeTextField && ((NoCodeTextField) field).isPhone()) {
            JSONArray rules = getOrCreateRules(editor);
            JSONObject rule = new JSONObject();
            rule.put(TYPE, getRuleType(field));
            rule.put(PATTERN, RegExpEnum.PHONE.getClientRegex());
            rule.put(MESSAGE, RegExpEnum.PHONE.getMessage());
            rules.add(rule);
        } else if (field instanceof NoCodeTextField && ((NoCodeTextField) field).isIdCard()) {
            JSONArray rules = getOrCreateRules(editor);
            JSONObject rule = new JSONObject();
            rule.put(TYPE, getRuleType(field));
            rule.put(PATTERN, RegExpEnum.ID_CARD.getClientRegex());
            rule.put(MESSAGE, RegExpEnum.ID_CARD.getMessage());
            rules.add(rule);
        }
    }
}
