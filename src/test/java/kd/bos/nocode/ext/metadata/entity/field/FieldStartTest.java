/*
 * Checks the designer field classes of no-code forms against what they produce at runtime: the
 * property each registers on an entity type with its "_FieldType_" marker, the server editor it
 * builds, settings such as range and scale reaching the property, the linked start and end
 * properties of a date range, the column length and database type of reference and upload fields,
 * and the custom options, attachment-type items and import-type enum. The field helper derives id,
 * key, name and column name from one key, and allFields is the table the first test walks.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import static org.junit.jupiter.api.Assertions.*;

import java.math.*;
import java.util.*;
import java.util.stream.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.entity.property.*;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.nocode.ext.form.field.*;
import kd.bos.nocode.ext.metadata.entity.*;
import kd.bos.nocode.ext.property.*;
import org.junit.jupiter.api.*;

/** Runtime properties, server editors and columns, field-tree options and import types. */
class FieldStartTest {

    /**
     * For key "dec" this gives id "id_dec", key and name "dec", and column name "fdec".
     */
    static <F extends Field<?>> F field(F f, String key) {
        f.setId("id_" + key);
        f.setKey(key);
        f.setName(new LocaleString(key));
        f.setFieldName("f" + key);
        return f;
    }

    /** Each designer field, the marker of its property and its server editor (null: the host's). */
    static Object[][] allFields() {
        // Each row holds a fresh field, the marker expected on its property and the expected
        // editor class; the amount field shares the decimal marker and editor.
        return new Object[][] {
            {new NoCodeTextField(), "NoCodeTextField", NoCodeTextEdit.class},
            {new NoCodeTextAreaField(), "NoCodeTextAreaField", NoCodeTextAreaEdit.class},
            {new NoCodeSelectItemField(), "NoCodeSelectItemField", NoCodeComboEdit.class},
            {new NoCodeDecimalField(), "NoCodeDecimalField", NoCodeDecimalEdit.class},
            {new NoCodeAmountField(), "NoCodeDecimalField", NoCodeDecimalEdit.class},
            {new NoCodeDateField(), "NoCodeDateField", NoCodeDateEdit.class},
            {new NoCodeDateRangeField(), "NoCodeDateRangeField", NoCodeDateRangeEdit.class},
            {new NoCodeRefBillField(), "NoCodeRefBillField", NoCodeRefBillEdit.class},
            {new NoCodeMulRefBillField(), "NoCodeMulRefBillField", NoCodeMulRefBillEdit.class},
            {new NoCodeAttachmentUploadField(), "NoCodeAttachmentUploadField", NoCodeAttachmentEdit.class},
            {new NoCodeImageUploadField(), "NoCodeImageUploadField", NoCodePictureEdit.class},
            {new NoCodeCreatorField(), "NoCodeCreatorField", NoCodeRefBillEdit.class},
            {new NoCodeModifierField(), "NoCodeModifierField", NoCodeRefBillEdit.class},
            {new NoCodeCreateDateField(), "NoCodeCreateDateField", null},
            {new NoCodeModifyDateField(), "NoCodeModifyDateField", null},
            {new NoCodeBillNoField(), "NoCodeBillNoField", NoCodeTextEdit.class},
            {new NoCodeRichTextField(), "NoCodeRichTextField", null},
            {new NoCodeAddressFormatField(), "NoCodeAddressFormatField", null},
            {new NoCodeGraphicDisplayField(), "NoCodeGraphicDisplayField", null}};
    }

    @Test
    void everyFieldBuildsItsPropertyAndServerEditor() {
        EntityType type = new EntityType("m2");
        for (Object[] row : allFields()) {
            // The key is the number of properties already on the type ("k0", "k1", …); each
            // registerProperty call adds at least the property checked below, so keys stay
            // distinct even where a field adds more than one, as the date range does.
            Field<?> f = field((Field<?>) row[0], "k" + type.getProperties().size());
            DynamicProperty p = f.registerProperty(type);
            // The returned property must be the very instance stored under its name; the key is
            // the message, so a failure names the field.
            assertSame(p, type.getProperty(p.getName()), f.getKey());
            assertEquals(row[1], p.getCustomProperty("_FieldType_"), f.getKey());
            if (row[2] != null) {
                // Classes are compared by identity, so a subclass of the expected editor fails the
                // check.
                assertSame(row[2], f.buildServerEditor().getClass(), f.getKey());
            }
        }
    }

    @Test
    void settingsReachTheProperty() {
        EntityType type = new EntityType("m2s");
        NoCodeDecimalField dec = field(new NoCodeDecimalField(), "dec");
        // The range "1".."100" and scale 3 give min 1, max 100 and data scope "[1,100]".
        dec.setDataRange(new NoCodeDataRangeField("1", "100"));
        dec.setScale(3);
        NoCodeDecimalProp dp = (NoCodeDecimalProp) dec.registerProperty(type);
        assertEquals(new BigDecimal("1"), dp.getMin());
        assertEquals(new BigDecimal("100"), dp.getMax());
        assertEquals("[1,100]", dp.getDataScope());
        assertEquals(3, dp.getScale());
        // The upper bound is inclusive: 100 passes, 100.01 does not.
        assertTrue(dp.checkScope("100") && !dp.checkScope("100.01"));
        // Without a range the data scope is "", not null.
        assertEquals("", ((NoCodeDecimalProp) field(new NoCodeDecimalField(), "free").registerProperty(type)).getDataScope());

        // Compare group ids are set on the property at registration, for the creator a RefBillProp
        // and for the modify date a FieldProp.
        assertEquals("0,1,3,5,7", ((RefBillProp) field(new NoCodeCreatorField(), "c").registerProperty(type)).getCompareGroupID());
        assertEquals("0,4,5,6", ((FieldProp) field(new NoCodeModifyDateField(), "m").registerProperty(type)).getCompareGroupID());

        NoCodeSelectItemField multi = field(new NoCodeSelectItemField(), "multi");
        // A multi select with range 1..3 registers a NoCodeMulComboProp whose minimum and maximum
        // counts are 1 and 3, and builds NoCodeMulComboEdit instead of the NoCodeComboEdit listed
        // in allFields.
        multi.setMulti(true);
        multi.setDataRange(new NoCodeDataRangeField("1", "3"));
        NoCodeMulComboProp mp = (NoCodeMulComboProp) multi.registerProperty(type);
        assertEquals(1, mp.getMinCount());
        assertEquals(3, mp.getMaxCount());
        assertSame(NoCodeMulComboEdit.class, multi.buildServerEditor().getClass());
    }

    @Test
    void dateRangeRegistersLinkedStartAndEnd() {
        EntityType type = new EntityType("m2d");
        NoCodeDateRangeField range = field(new NoCodeDateRangeField(), "period");
        range.setStartDateFieldName("fstart");
        range.setEndDateFieldName("fend");
        range.setMustInput(true);
        // registerProperty returns the start property; the end one is named key plus "_enddate",
        // takes its alias from the end column name, and each names the other as its related range.
        NoCodeDateTimeProp start = (NoCodeDateTimeProp) range.registerProperty(type);
        NoCodeDateTimeProp end = (NoCodeDateTimeProp) type.getProperty("period_enddate");
        assertEquals("fend", end.getAlias());
        assertEquals("period_enddate", start.getRelateDateTimeRange());
        assertEquals("period_startdate", end.getRelateDateTimeRange());
        assertTrue(start.isStartDateTimeRange());
        // Required input is set on the field once and reaches the end property; with no format
        // type both sides display date only.
        assertTrue(end.isMustInput());
        assertEquals("yyyy-MM-dd", start.getDisplayFormatString());
        assertEquals("yyyy-MM-dd", end.getDisplayFormatString());
        // The start's display name is the field name with a localized suffix after a dot.
        assertEquals("period.开始", start.getDisplayName().getLocaleValue());

        NoCodeDateRangeField time = field(new NoCodeDateRangeField(), "slot");
        // Format type "0" is kept on the property, and a date default written without zero padding
        // comes back padded and with a midnight time.
        time.setFormatType("0");
        time.setDateRangeDefValue(new NoCodeRangeInputTextField("2026-1-2", ""));
        NoCodeDateTimeProp ts = (NoCodeDateTimeProp) time.registerProperty(type);
        assertEquals("0", ts.getFormatType());
        assertEquals("2026-01-02 00:00:00", ts.getNoCodeDefValue());
    }

    @Test
    void columnsOfReferenceAndUploadFields() {
        // The target's primary key is a String property "id"; "m4_nopk" is cached with no
        // properties at all.
        BillEntityType target = new BillEntityType("m4_target");
        target.addProperty(new DynamicSimpleProperty("id", String.class, null, true));
        EntityMetadataCache.putDataEntityType(target);
        EntityMetadataCache.putDataEntityType(new BillEntityType("m4_nopk"));
        NoCodeMulRefBillField mref = field(new NoCodeMulRefBillField(), "mref");
        mref.setBillEntityIdEx("m4_target");
        // A single reference gets length 36 and the target key's database type; with no key
        // property the type asserted is -5.
        assertEquals(36, mref.getFieldLen());
        assertEquals(target.getPrimaryKey().getDbType(), mref.getFieldDBType());
        mref.setBillEntityIdEx("m4_nopk");
        assertEquals(-5, mref.getFieldDBType());
        mref.setMulti(1);
        mref.setDataRange(new NoCodeDataRangeField("0", "3"));
        // With multi set and range 0..3 the type changes, and 108 is 3 × 36, three single-value
        // lengths for the upper bound 3; range 0..0 gives 36 again.
        assertEquals(2011, mref.getFieldDBType());
        assertEquals(108, mref.getFieldLen());
        mref.setDataRange(new NoCodeDataRangeField("0", "0"));
        assertEquals(36, mref.getFieldLen());
        assertEquals(-5, field(new NoCodeAttachmentUploadField(), "att").getFieldDBType());
    }

    @Test
    void fieldTreeOptionsAttachmentTypesAndImportTypes() {
        NoCodeAttachmentUploadField att = field(new NoCodeAttachmentUploadField(), "att");
        // The raw string is stored unchanged under "AttachmentFileType", while the combo items
        // drop dots and spaces, giving "pdf" and "docx"; a blank string gives no items.
        att.setAttachmentFileType(".pdf, .docx");
        assertEquals(".pdf, .docx", att.getCustomOption().get("AttachmentFileType"));
        // "UploadNum" is the field's own data range object, not a copy; the image field exposes it
        // too without a range being set.
        assertSame(att.getDataRange(), att.getCustomOption().get("UploadNum"));
        List<ValueMapItem> items = att.getAttachmentTypeComboItems();
        assertEquals(List.of("pdf", "docx"), items.stream().map(ValueMapItem::getValue).collect(Collectors.toList()));
        att.setAttachmentFileType(" ");
        assertTrue(att.getAttachmentTypeComboItems().isEmpty());

        NoCodeImageUploadField img = field(new NoCodeImageUploadField(), "img");
        assertNotNull(img.getCustomOption().get("UploadNum"));

        // Each import type is its constant's name lower-cased, and the name must be a Field
        // subclass in this package, loaded by reflection.
        for (NoCodeImportFieldEnum e : NoCodeImportFieldEnum.values()) {
            assertEquals(e.name().toLowerCase(), e.getType());
            try {
                assertTrue(Field.class.isAssignableFrom(Class.forName(FieldStartTest.class.getPackageName() + "." + e.name())));
            } catch (ClassNotFoundException ex) {
                // A missing class is turned into an assertion failure naming the constant.
                throw new AssertionError(e.name(), ex);
            }
        }
    }
}
