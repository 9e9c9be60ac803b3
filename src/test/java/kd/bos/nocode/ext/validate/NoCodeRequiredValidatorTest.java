/*
 * Tests NoCodeRequiredValidator through SaveValidation.run. Empty values in the header, an entry
 * row and a sub-entry row are reported with index prefixes and row wording. Pictures pass once
 * they have a default image. Multi-language text lists the missing languages. An empty bill number
 * passes only with the skip option or a code rule for the bill's org.
 */
package kd.bos.nocode.ext.validate;

import static kd.bos.nocode.ext.validate.SaveValidation.register;
import static kd.bos.nocode.ext.validate.SaveValidation.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeBillNoField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeImageUploadField;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class NoCodeRequiredValidatorTest {

    /** The validator a required field's property builds. */
    static NoCodeRequiredValidator required(DynamicProperty prop) {
        ((FieldProp) prop).setMustInput(true);
        return (NoCodeRequiredValidator) ((FieldProp) prop).getValidators().stream()
                .filter(NoCodeRequiredValidator.class::isInstance).findFirst().orElseThrow();
    }

    static BillEntityType type(String name) {
        // Shared layout: a main org, multi-language name, title, an entry with item, and a
        // sub-entry under it with note.
        return NoCodeEntityTypeBuilder.builder(name, BillEntityType.class).addPKProp("id").addMainOrg("org")
                .addMuliLangText("name").addText("title")
                .addEntry("entry", "entry").addText("item").addSubEntry("sub", "sub").addText("note").build();
    }

    @Test
    void emptyValuesAreReportedWithTheirRowsAndPicturesTakeTheirDefault() {
        MainEntityType type = type("v1_bill");
        EntityType entry = NoCodeEntityTypeBuilder.getEntry(type, "entry");
        DynamicObject bill = type.createInstance();
        // A single space is expected to count as empty.
        bill.set("title", " ");
        DynamicObject row1 = bill.getDynamicObjectCollection("entry").addNew();
        row1.set("item", "pen");
        // The second entry row has an empty item and is reported as 0.1.0, "第2行". The first
        // entry's second sub row has no note and is reported as 0.0.1.
        bill.getDynamicObjectCollection("entry").addNew().set("item", "");
        row1.getDynamicObjectCollection("sub").addNew().set("note", "ok");
        row1.getDynamicObjectCollection("sub").addNew();

        assertEquals(List.of("0.0.0: “title”不能为空"), run(required(type.getProperty("title")), "v1_bill", type, bill));
        assertEquals(List.of("0.1.0: “entry”第2行：“item”不能为空"), run(required(entry.getProperty("item")), "entry", type, bill));
        assertEquals(List.of("0.0.1: “note”：“entry”第1行，“sub”第2行不能为空"),
                run(required(NoCodeEntityTypeBuilder.getEntry(entry, "sub").getProperty("note")), "sub", type, bill));
        // An image field with no value fails, but after a default image key is set the same bill
        // passes.
        PictureProp photo = (PictureProp) register(new NoCodeImageUploadField(), "photo", type);
        assertEquals(List.of("0.0.0: “photo”不能为空"), run(required(photo), "v1_bill", type, bill));
        photo.setDefaultImgKey("/images/nophoto.png");
        assertEquals(List.of(), run(required(photo), "v1_bill", type, bill));
    }

    @Test
    void multiLanguageTextListsTheMissingLanguagesCurrentFirst() {
        MainEntityType type = type("v1_lang");
        MuliLangTextProp prop = (MuliLangTextProp) type.getProperty("name");
        // Built directly with "Name" as the display name that the messages use.
        NoCodeRequiredValidator validator = new NoCodeRequiredValidator(prop, "name", "Name", prop.getValueComparator());
        DynamicObject partly = type.createInstance();
        OrmLocaleValue english = new OrmLocaleValue();
        english.setItem("en_US", "Pen");
        partly.set("name", english);
        DynamicObject chinese = type.createInstance();
        chinese.set("name", new OrmLocaleValue("笔"));

        assertEquals(List.of("0.0.0: “Name”的“Chinese (China),Chinese (Taiwan)”值不能为空",
                "1.0.0: “Name”的“Chinese (Taiwan)”值不能为空"),
                run(validator, "v1_lang", type, null, List.of("zh_TW", "zh_CN"), partly, chinese));
    }

    static OperateOption skip(String value) {
        OperateOption option = OperateOption.create();
        // The skip decision reads the skipbillnovalidator variable: "TRUE" skips the empty bill
        // number check, and "false" does not.
        option.setVariableValue("skipbillnovalidator", value);
        return option;
    }

    @Test
    void anEmptyBillNumberPassesOnlyWithTheSkipOptionOrACodeRuleOfTheBillsOrg() {
        BillEntityType type = type("v1_no");
        DynamicProperty billNo = register(new NoCodeBillNoField(), "billno", type);
        type.setBillNo("billno");
        type.setMainOrg("org");
        DynamicObject[] bills = {type.createInstance(), type.createInstance()};
        for (int i = 0; i < 2; i++) {
            // Bill 0 gets org 100 and bill 1 gets org 200.
            DynamicObject org = NoCodeEntityTypeBuilder.getBaseDataType(type, "org").createInstance();
            org.setPkValue(100L * (i + 1));
            bills[i].set("org", org);
        }
        String empty = ": “billno”不能为空";
        assertEquals(List.of("0.0.0" + empty, "1.0.0" + empty), run(required(billNo), "v1_no", type, bills));
        assertEquals(List.of(), run(required(billNo), "v1_no", type, skip("TRUE"), List.of(), bills));
        // A bos_coderule row for v1_no under org 100 lets bill 0 pass while bill 1, under org 200,
        // is still reported.
        MainEntityType ruleType = NoCodeEntityTypeBuilder.builder("bos_coderule", MainEntityType.class).addPKProp("id")
                .addText("bizobject").addLong("org").build();
        DynamicObject rule = ruleType.createInstance();
        rule.set("bizobject", "v1_no");
        rule.set("org", 100L);
        SaveServiceHelper.save(new DynamicObject[] {rule});
        assertEquals(List.of("1.0.0" + empty), run(required(billNo), "v1_no", type, bills));
        // With the option present as "false", bill 0 is reported even though its org now has a
        // code rule.
        assertEquals(List.of("0.0.0" + empty), run(required(billNo), "v1_no", type, skip("false"), List.of(), bills[0]));
    }
}
