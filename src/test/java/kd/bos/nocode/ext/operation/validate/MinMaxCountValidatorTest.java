/*
 * Checks MinMaxCountValidator on four kinds of multi-value fields registered on one bill type with
 * a count range of 1 to 2: a multi select, attachments, images and a multi reference. Each field's
 * validator runs over three bills: one empty, one with three values and one with a single value.
 * The messages are collected in field order.
 */
package kd.bos.nocode.ext.operation.validate;

import static kd.bos.nocode.ext.validate.SaveValidation.register;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeAttachmentUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeImageUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.property.NoCodeImageProp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.ext.validate.SaveValidation;

class MinMaxCountValidatorTest {

    /**
     * A single bill type with only an id key; register adds each field's property to it, so all
     * four fields live on the same bill.
     */
    private final MainEntityType type = NoCodeEntityTypeBuilder.builder("v3_bill", BillEntityType.class).addPKProp("id").build();

    /**
     * Finds the first MinMaxCountValidator among the property's validators, read from FieldProp or
     * MulBasedataProp depending on the property class, and runs it over the bills. orElseThrow
     * stops the test when no such validator is attached.
     */
    List<String> count(DynamicProperty prop, String entityKey, DynamicObject... bills) {
        List<?> validators = prop instanceof FieldProp ? ((FieldProp) prop).getValidators()
                : ((MulBasedataProp) prop).getValidators();
        return SaveValidation.run((MinMaxCountValidator) validators.stream().filter(MinMaxCountValidator.class::isInstance)
                .findFirst().orElseThrow(), entityKey, type, bills);
    }

    @Test
    void tooFewAndTooManySelectionsUploadsAndReferencesAreFlagged() {
        // The bounds are given as strings, and the one range instance is shared by all four
        // fields.
        NoCodeDataRangeField oneToTwo = new NoCodeDataRangeField("1", "2");
        NoCodeSelectItemField options = new NoCodeSelectItemField();
        options.setMulti(true);
        options.setDataRange(oneToTwo);
        NoCodeAttachmentUploadField files = new NoCodeAttachmentUploadField();
        files.setDataRange(oneToTwo);
        NoCodeImageUploadField pictures = new NoCodeImageUploadField();
        pictures.setDataRange(oneToTwo);
        NoCodeMulRefBillField refs = new NoCodeMulRefBillField();
        refs.setBillEntityId("v3_other");
        // Multi is the int 1 here, unlike the select field's boolean.
        refs.setMulti(1);
        refs.setDataRange(oneToTwo);
        DynamicProperty opts = register(options, "opts", type);
        DynamicProperty atts = register(files, "files", type);
        DynamicProperty pics = register(pictures, "pics", type);
        DynamicProperty refProp = register(refs, "refs", type);

        // The empty bill, index 0, is below the minimum for every field.
        DynamicObject few = type.createInstance();
        DynamicObject many = type.createInstance();
        many.set("opts", "a,b,c");
        // Pictures are a JSON array, and three objects count as three pictures; options and
        // references count their comma-separated items.
        many.set("pics", "[{},{},{}]");
        many.set("refs", "11,12,13");
        DynamicObject ok = type.createInstance();
        ok.set("opts", "a,b");
        ok.set("pics", "[{}]");
        ok.set("refs", "11");
        for (int i = 0; i < 3; i++) {
            // Attachments are counted as rows of their collection.
            many.getDynamicObjectCollection("files").addNew();
        }
        ok.getDynamicObjectCollection("files").addNew();

        List<String> messages = new ArrayList<>();
        for (DynamicProperty prop : List.of(opts, atts, pics, refProp)) {
            messages.addAll(count(prop, "v3_bill", few, many, ok));
        }
        // Each message starts with the bill index, 0 or 1; the third bill, with one value per
        // field, passes.
        assertEquals(List.of("0.0.0: “opts”选择数量不能小于1，不能大于2", "1.0.0: “opts”选择数量不能小于1，不能大于2",
                "0.0.0: 上传附件数量不能多于2个,少于1个", "1.0.0: 上传附件数量不能多于2个,少于1个",
                "0.0.0: 上传图片数量不能多于2张,少于1张", "1.0.0: 上传图片数量不能多于2张,少于1张",
                "0.0.0: “refs”选择数量不能小于1，不能大于2", "1.0.0: “refs”选择数量不能小于1，不能大于2"), messages);
        ((NoCodeImageProp) pics).setDataRange(new NoCodeDataRangeField("0", "1"));
        // Once images allow 0 to 1, the empty bill passes, only the three-picture bill fails, and
        // the message states just the upper bound.
        assertEquals(List.of("1.0.0: 上传图片数量不能多于1张"), count(pics, "v3_bill", few, many, ok));
    }
}
