/*
 * Fills a field's editor map with a placeholder tip and then hands the same map to the rule and
 * default-property builders. The placeholder comes from the field's own empty text, or a localized
 * default when that text is blank. The type test picks between "please enter" for text and decimal
 * fields and "please select" for combo, reference, multi-reference and date-time fields.
 */
package kd.bos.nocode.ext.metadata.entity.helper;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;

/**
 * 字段设置编辑器辅助类
 *
 */
public class FieldCreateEditorHelper {

    /**
     * Private constructor: the class only offers static helpers.
     */
    private FieldCreateEditorHelper() {
    }

    /**
     * Mutates the caller's editor map in place; the field's properties are only read.
     */
    public static void setupEditor(Field<?> field, Map<String,Object> editor) {
        // The instanceof chain stops at the first match, so a field that is an instance of several
        // listed types gets only that branch's tip; a field matching none gets no "emptytip" key
        // at all.
        if (field instanceof TextField) {
            // A blank empty text (null, empty or whitespace) falls back to the localized "please
            // enter" resource; otherwise the field's own LocaleString is stored unchanged.
            editor.put("emptytip", StringUtils.isBlank(((TextField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请输入", "FieldCreateEditorHelper_0", "bos-nocode-ext", new Object[0]))
                    : ((TextField) field).getEmptyText());
        } else if (field instanceof DecimalField) {
            editor.put("emptytip", StringUtils.isBlank(((DecimalField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请输入", "FieldCreateEditorHelper_0", "bos-nocode-ext", new Object[0]))
                    : ((DecimalField) field).getEmptyText());
        } else if (field instanceof ComboField) {
            // Selection-style fields use the "please select" resource key
            // FieldCreateEditorHelper_1 as their fallback instead of FieldCreateEditorHelper_0.
            editor.put("emptytip", StringUtils.isBlank(((ComboField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请选择", "FieldCreateEditorHelper_1", "bos-nocode-ext", new Object[0]))
                    : ((ComboField) field).getEmptyText());
        } else if (field instanceof RefBillField) {
            editor.put("emptytip", StringUtils.isBlank(((RefBillField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请选择", "FieldCreateEditorHelper_1", "bos-nocode-ext", new Object[0]))
                    : ((RefBillField) field).getEmptyText());
        } else if (field instanceof NoCodeMulRefBillField) {
            editor.put("emptytip", StringUtils.isBlank(((NoCodeMulRefBillField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请选择", "FieldCreateEditorHelper_1", "bos-nocode-ext", new Object[0]))
                    : ((NoCodeMulRefBillField) field).getEmptyText());
        } else if (field instanceof DateTimeField) {
            editor.put("emptytip", StringUtils.isBlank(((DateTimeField) field).getEmptyText()) ? new LocaleString(
                    ResManager.loadKDString("请选择", "FieldCreateEditorHelper_1", "bos-nocode-ext", new Object[0]))
                    : ((DateTimeField) field).getEmptyText());
        }
        // Runs after the tip is set, so both builders see a map that may already hold "emptytip";
        // each writes into the same map.
        ValidteRulesBuilder.build(field, editor);
        DefaultElementPropertyBuilder.build(field, editor);

    }
}
