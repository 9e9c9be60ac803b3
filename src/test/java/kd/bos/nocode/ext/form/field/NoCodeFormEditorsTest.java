/*
 * Tests the no-code field editors on a NoCodeEditorForm. Each post sends a value to a control at
 * row 0 and reads back what the control binds. The cases cover masking and password display for
 * text fields, date parsing in the system time zone, and the pass-through of other values together
 * with the context variable that names the field being edited. They also cover date ranges written
 * to header and entry rows, attachment renames that raise data-change rules, and view permissions
 * that stop values from being bound.
 */
package kd.bos.nocode.ext.form.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.mvc.form.FormRuleContainer;
import kd.bos.nocode.ext.form.NoCodeEditorForm;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeAttachmentUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateRangeField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDecimalField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeImageUploadField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeSelectItemField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextAreaField;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.utils.NoCodePermHelper;
import org.junit.jupiter.api.Test;

class NoCodeFormEditorsTest {

    /**
     * After every post, each editor stores its own field key in the model under this
     * context-variable name, as the loops below assert.
     */
    private static final String EDITING = "nocode_current_editable_fieldkey";

    /**
     * The name is set to the key so that each field has a non-empty caption.
     */
    private static <F extends Field<?>> F field(F f, String key) {
        f.setKey(key);
        f.setName(new LocaleString(key));
        return f;
    }

    private static NoCodeTextField text(String key, String validType, String maskType) {
        NoCodeTextField f = field(new NoCodeTextField(), key);
        f.setTextValidType(validType);
        // A mask type becomes the JSON {"maskType":"..."}, and a null mask type leaves masking
        // unset.
        f.setDataMasking(maskType == null ? null : "{\"maskType\":\"" + maskType + "\"}");
        return f;
    }

    private static NoCodeDateField date(String key, String formatType) {
        NoCodeDateField f = field(new NoCodeDateField(), key);
        f.setFormatType(formatType);
        return f;
    }

    private static NoCodeSelectItemField combo(String key, boolean multi) {
        NoCodeSelectItemField f = field(new NoCodeSelectItemField(), key);
        f.setMulti(multi);
        return f;
    }

    /**
     * The value is posted at row 0, and the binding is read with a null context, which gives the
     * header value.
     */
    private static Object post(NoCodeEditorForm form, String key, Object value) {
        FieldEdit edit = form.view.getControl(key);
        edit.postBack(value, 0, -1);
        return edit.getBindingValue(null);
    }

    private static Date day(String pattern, String text) throws Exception {
        return new SimpleDateFormat(pattern).parse(text); // system time zone, as the editors parse
    }

    /**
     * A null start or end is kept as an entry. Equality therefore needs the editor's map to carry
     * both keys, even when one of them is null.
     */
    private static Map<String, String> range(String start, String end) {
        Map<String, String> m = new HashMap<>();
        m.put("start", start);
        m.put("end", end);
        return m;
    }

    /** Text, e-mail and telephone editors bind passwords as dots, masked, blank and locale values. */
    @Test
    void textEditorsBindPasswordMaskedBlankAndLocaleValues() {
        NoCodeTextField pwd = text("pwd", "none", null);
        pwd.setPassword(true);
        NoCodeEditorForm form = new NoCodeEditorForm("nc_e1", 1L, List.of(pwd, text("phone", "phone", "phone"),
                text("mail", "email", "email"), text("name", "none", "name")), List.of());

        // A password binds as dots and never as the posted text. The phone mask keeps the first
        // three and last four digits, so 13812345678 becomes 138****5678. The mail mask keeps only
        // the first character before the "@".
        assertEquals("••••••", post(form, "pwd", "secret"));
        assertEquals("138****5678", post(form, "phone", "13812345678"));
        assertEquals("z****@example.com", post(form, "mail", "zhang@example.com"));
        // Masking applies only to the bound display value; the model still holds the unmasked
        // number.
        assertEquals("13812345678", form.view.getModel().getValue("phone"));
        // Posting a text of one space binds an empty string.
        assertEquals("", post(form, "name", " "));
        // a row that carries a locale value (e.g. a multi-language text) binds a masked locale value
        DynamicObjectType rowType = new DynamicObjectType("row");
        rowType.registerSimpleProperty(new DynamicSimpleProperty("name", LocaleString.class, null));
        DynamicObject row = new DynamicObject(rowType);
        row.set("name", new LocaleString("张三丰"));
        Object name = ((FieldEdit) form.view.getControl("name")).getBindingValue(new BindingContext(row));
        assertInstanceOf(ILocaleValue.class, name);
        assertEquals("张**", ((ILocaleValue) name).getLocaleValue());
    }

    /** The date-like and other editors pass posted values on; the date range writes header and entry rows. */
    @Test
    void editorsPassPostedValuesOnAndRecordTheirKey() throws Exception {
        NoCodeDateRangeField period = field(new NoCodeDateRangeField(), "period");
        NoCodeDateRangeField rowPeriod = field(new NoCodeDateRangeField(), "rperiod");
        NoCodeEditorForm form = new NoCodeEditorForm("nc_e2", 2L, List.of(date("day", "1"), date("ym", "2"),
                date("yr", "3"), date("at", "4"), field(new NoCodeDecimalField(), "qty"), combo("color", false),
                combo("colors", true), field(new NoCodeTextAreaField(), "memo"),
                field(new NoCodeImageUploadField(), "pic"), period), List.of(rowPeriod));
        // The fixture creates controls only for the listed fields and extras, so the geo-point
        // editor is added by hand.
        NoCodeGeoPointEdit geo = new NoCodeGeoPointEdit();
        geo.setKey("geo");
        form.view.addControl(geo);
        IDataModel model = form.view.getModel();

        // The year-month and year formats ("2" and "3") parse text into a Date, so "2024-03"
        // becomes the first day of March 2024 at midnight local time.
        assertEquals(day("yyyy-MM", "2024-03"), post(form, "ym", "2024-03"));
        assertEquals(day("yyyy", "2024"), post(form, "yr", "2024"));
        Date now = new Date();
        Map<String, Object> passed = new HashMap<>();
        passed.put("day", day("yyyy-MM-dd", "2024-05-06"));
        passed.put("at", now);
        passed.put("qty", new BigDecimal("12.50"));
        passed.put("color", "red");
        passed.put("colors", ",red,blue,");
        passed.put("memo", "two\nlines");
        passed.put("pic", "/img/a.png");
        passed.put("geo", "{\"lat\":31.2}");
        // Every other editor returns the very object posted, and each post sets the editing-field
        // variable to its own key.
        passed.forEach((key, value) -> {
            assertSame(value, post(form, key, value), key);
            assertEquals(key, model.getContextVariable(EDITING));
        });

        // A header date range binds back the posted start and end strings unchanged.
        assertEquals(range("2024-01-02", "2024-02-03"), post(form, "period", range("2024-01-02", "2024-02-03")));
        assertEquals("period", model.getContextVariable(EDITING));
        FieldEdit rows = form.view.getControl("rperiod");
        // A post at row index 1 writes entry row 1, whose end date is stored as a Date in the
        // "rperiod_enddate" column.
        rows.postBack(range("2024-07-01", "2024-07-31"), 1, -1);
        DynamicObject row1 = model.getEntryRowEntity("lines", 1);
        assertEquals(day("yyyy-MM-dd", "2024-07-31"), row1.get("rperiod_enddate"));
        // Reading with a binding context of that row gives the range back as strings.
        assertEquals(range("2024-07-01", "2024-07-31"), rows.getBindingValue(new BindingContext(row1, 1)));
    }

    /** Year editors: bad text and unsupported types throw the business error; null clears. Date range edge values. */
    @Test
    void dateEditorsRejectBadInputAndRangeClearsEnds() {
        NoCodeEditorForm form = new NoCodeEditorForm("nc_e2b", 3L, List.of(date("ym", "2"), date("yr", "3"),
                field(new NoCodeDateRangeField(), "period")), List.of());
        // Year text that cannot be parsed throws the business error, with the ParseException kept
        // as its cause. A non-string value such as 202403 also throws, and null clears a value set
        // before.
        KDBizException bad = assertThrows(KDBizException.class, () -> post(form, "yr", "abc"));
        assertEquals("日期转换失败", bad.getMessage());
        assertInstanceOf(java.text.ParseException.class, bad.getCause());
        assertThrows(KDBizException.class, () -> post(form, "ym", 202403));
        post(form, "ym", "2024-03");
        assertNull(post(form, "ym", null));

        // A range whose start cannot be parsed throws. A map with only "start" binds end null, and
        // a null post clears both ends.
        assertThrows(KDBizException.class, () -> post(form, "period", range("abc", null)));
        post(form, "period", range("2024-01-02", "2024-02-03"));
        Map<String, String> startOnly = new HashMap<>();
        startOnly.put("start", "2024-01-05");
        assertEquals(range("2024-01-05", null), post(form, "period", startOnly));
        assertEquals(range(null, null), post(form, "period", null));
    }

    /**
     * This builds an attachment object with a uid and a name. Tests link it from a collection row
     * through "fbasedataid".
     */
    private static DynamicObject attachment(String uid, String name) {
        DynamicObjectType type = new DynamicObjectType("bd_attachment");
        type.registerSimpleProperty(new DynamicSimpleProperty("uid", String.class, null));
        type.registerSimpleProperty(new DynamicSimpleProperty("name", String.class, null));
        DynamicObject att = new DynamicObject(type);
        att.set("uid", uid);
        att.set("name", name);
        return att;
    }

    /** Renaming an attachment raises the field's data-change rules with the changed entity (header or entry row). */
    @Test
    void attachmentRenameRaisesDataChangeRules() {
        NoCodeEditorForm form = new NoCodeEditorForm("nc_e3", 4L, List.of(field(new NoCodeAttachmentUploadField(), "att")),
                List.of(field(new NoCodeAttachmentUploadField(), "ratt")));
        List<ChangeData> raised = new ArrayList<>();
        FormRuleContainer rules = (FormRuleContainer) form.view.getService(RuleContainer.class);
        rules.addDataChangedRule("att", (changes, ctx) -> raised.addAll(changes));
        rules.addDataChangedRule("ratt", (changes, ctx) -> raised.addAll(changes));
        DynamicObject att = attachment("u1", "a.txt");
        form.bill.getDynamicObjectCollection("att").addNew().set("fbasedataid", att);

        ((NoCodeAttachmentEdit) form.view.getControl("att")).rename("u1", "b.txt", 0);
        assertEquals("b.txt", att.get("name"));
        assertEquals(1, raised.size());
        assertSame(form.bill, raised.get(0).getDataEntity());

        DynamicObject row1 = form.view.getModel().getEntryRowEntity("lines", 1);
        DynamicObject rowAtt = attachment("u2", "c.txt");
        row1.getDynamicObjectCollection("ratt").addNew().set("fbasedataid", rowAtt);
        ((FormDataModel) form.view.getModel()).setEntryCurrentRowIndex("lines", 1);
        ((NoCodeAttachmentEdit) form.view.getControl("ratt")).rename("u2", "d.txt", 1);
        assertEquals("d.txt", rowAtt.get("name"));
        assertSame(row1, raised.get(1).getDataEntity());
        assertEquals(1, raised.get(1).getRowIndex());
    }

    /**
     * This collects the "key" of each setFieldValue action, in the order the actions were
     * recorded.
     */
    private static List<Object> boundKeys(NoCodeEditorForm form) {
        List<Object> keys = new ArrayList<>();
        form.view.getService(IClientViewProxy.class).getActions().stream().filter(a -> "setFieldValue".equals(a.get("a")))
                .forEach(a -> keys.add(((Map<?, ?>) a.get("p")).get("key")));
        return keys;
    }

    /** A field the user may not view binds no value through any editor; the others still bind. */
    @Test
    void editorsBindNothingForFieldsTheUserMayNotView() {
        List<Field<?>> fields = List.of(text("t", "none", null), text("m", "email", null), text("p", "phone", null),
                date("d", "1"), date("ym", "2"), date("y", "3"), date("dt", "4"), field(new NoCodeDecimalField(), "n"),
                combo("c", false), combo("mc", true), field(new NoCodeTextAreaField(), "ta"),
                field(new NoCodeImageUploadField(), "pic"), field(new NoCodeDateRangeField(), "dr"),
                field(new NoCodeAttachmentUploadField(), "att"));
        NoCodeEditorForm form = new NoCodeEditorForm("nc_e4", 5L, fields, List.of());
        NoCodeGeoPointEdit geo = new NoCodeGeoPointEdit();
        geo.setKey("geo");
        form.view.addControl(geo);
        form.bill.set("t", "x");
        form.bill.set("geo", "g");
        List<String> keys = new ArrayList<>();
        fields.forEach(f -> keys.add(f.getKey()));
        keys.add("geo");

        // Only an unrelated field is hidden, so every editor, geo included, binds, and it binds in
        // the order of keys.
        NoCodePermHelper.setNoViewFields("nc_e4", Set.of("other"));
        keys.forEach(key -> ((FieldEdit) form.view.getControl(key)).bindData(null));
        assertEquals(keys, boundKeys(form));
        assertEquals("g", geo.getBindingValue(null));

        // Now every key is hidden. The recorded actions are cleared first, so that only these
        // binds are counted.
        NoCodePermHelper.setNoViewFields("nc_e4", Set.copyOf(keys));
        IClientViewProxy client = form.view.getService(IClientViewProxy.class);
        client.getActions().clear();
        for (String key : keys) {
            FieldEdit edit = form.view.getControl(key);
            assertFalse(((NoCodeReadableEdit) edit).canRead(form.view, key), key);
            edit.bindData(null);
        }
        assertEquals(List.of(), boundKeys(form));
        // The check is per field: "other" is not in the hidden set, so geo can still read it.
        assertTrue(((NoCodeReadableEdit) geo).canRead(form.view, "other"));
    }
}
