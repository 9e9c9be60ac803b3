/*
 * Checks RegexValidator on typed text fields and on configured save rules, across header, entry
 * and sub-entry fields. Messages carry a bill.row.subrow index prefix and name the entry rows.
 * Blanks are skipped and untyped values pass. A rule whose fields sit in different entities is
 * rejected with a KDBizException.
 */
package kd.bos.nocode.ext.operation.validate;

import static kd.bos.nocode.ext.validate.SaveValidation.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.property.NoCodeTextProp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.ext.validate.SaveValidation;

class RegexValidatorTest {

    /**
     * Registers a text field with the given validation type on the given type, header or entry,
     * and returns its first RegexValidator. orElseThrow stops the test when the type adds none.
     */
    static AbstractValidator typed(DynamicObjectType type, String key, String validType) {
        NoCodeTextField field = new NoCodeTextField();
        field.setTextValidType(validType);
        NoCodeTextProp prop = (NoCodeTextProp) SaveValidation.register(field, key, type);
        return prop.getValidators().stream().filter(RegexValidator.class::isInstance).findFirst().orElseThrow();
    }

    /** A save-operation regex rule as the host configures it, without a message of its own. */
    static RegexValidator custom(String regex, String... fields) {
        // Each field is a map holding just an id. ignoreBlank skips blank values, and the message
        // is the description "Code format" followed by the fixed failure suffix.
        RegexValidator validator = new RegexValidator();
        validator.setValidation(Map.of("fields", Arrays.stream(fields).map(f -> Map.of("id", f)).collect(Collectors.toList()),
                "regex", regex, "ignoreBlank", true, "description", new LocaleString("Code format")));
        return validator;
    }

    /**
     * The header has code; entry contacts has code2 and a sub-entry calls with note. So code and
     * code2 sit in different entities.
     */
    static MainEntityType billType(String name) {
        return NoCodeEntityTypeBuilder.builder(name, BillEntityType.class).addPKProp("id").addText("code")
                .addEntry("contacts", "contacts").addText("code2").addSubEntry("calls", "calls").addText("note").build();
    }

    @Test
    void emailAndCustomPatternsOnHeaderAndEntryFields() {
        MainEntityType type = billType("v4_bill");
        AbstractValidator mail = typed(type, "mail", "email");
        DynamicObject good = type.createInstance();
        DynamicObject bad = type.createInstance();
        good.set("mail", "ann.lee@example.com");
        // "ann@" has no domain and fails; the good address passes.
        bad.set("mail", "ann@");
        // an untyped e-mail (the third bill) is not checked
        List<String> messages = new ArrayList<>(run(mail, "v4_bill", type, good, bad, type.createInstance()));
        AbstractValidator entryMail = typed(NoCodeEntityTypeBuilder.getEntry(type, "contacts"), "cmail", "email");
        // the property's own message, "<desc>失败" (the validator's fallback would hide a wrong one)
        assertEquals("邮箱校验失败", ((LocaleString) entryMail.getValidation().get("message")).getLocaleValue());
        // The first contact row is valid; the second has a space instead of @. The message names
        // row "2", counting from one, while its index prefix shows 1, counting from zero.
        bad.getDynamicObjectCollection("contacts").addNew().set("cmail", "bo@example.cn");
        bad.getDynamicObjectCollection("contacts").addNew().set("cmail", "bo example.cn");
        messages.addAll(run(entryMail, "v4_bill", type, good, bad));
        // "AB-123" matches two capitals, a dash and three digits; "ab-1234" fails on the
        // lower-case letters.
        good.set("code", "AB-123");
        bad.set("code", "ab-1234");
        messages.addAll(run(custom("[A-Z]{2}-\\d{3}", "code"), "v4_bill", type, good, bad));

        assertEquals(List.of("1.0.0: “mail”邮箱校验失败", "1.1.0: “contacts”第“2”行，“cmail”邮箱校验失败",
                "1.0.0: “code”Code format失败"), messages);
    }

    @Test
    void subEntryRowsAreNamedBlanksSkippedAndFieldsOfDifferentEntitiesRejected() {
        MainEntityType type = billType("v4_sub");
        DynamicObject bill = type.createInstance();
        // The first contact row has no calls; the second holds four call rows.
        bill.getDynamicObjectCollection("contacts").addNew();
        DynamicObjectCollection calls = bill.getDynamicObjectCollection("contacts").addNew().getDynamicObjectCollection("calls");
        // The blank and null notes are skipped by ignoreBlank, and "42" matches \d+. Only "x1"
        // fails, reported as 0.1.1: bill 0, contact row 1, call row 1.
        calls.addNew().set("note", " ");
        calls.addNew().set("note", "x1");
        calls.addNew().set("note", "42");
        calls.addNew().set("note", null);

        assertEquals(List.of("0.1.1: “contacts”第“2”行, “calls”第“2”行, “note”Code format失败"),
                run(custom("\\d+", "note"), "v4_sub", type, bill));
        // code is a header field and code2 an entry field, so one rule covering both throws
        // instead of validating.
        KDBizException e = assertThrows(KDBizException.class,
                () -> run(custom("\\d+", "code", "code2"), "v4_sub", type, bill));
        assertEquals("v4_sub-save，Code format：配置错误，不允许在一个校验器中检查多个单据体的字段，请拆分为多个校验器", e.getMessage());
    }
}
