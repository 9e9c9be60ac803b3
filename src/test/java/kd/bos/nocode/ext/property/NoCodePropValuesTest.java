/*
 * Tests how no-code properties compute and write values: defaults taken from designer settings,
 * conversion of text written through setValue or the web API, writes through setDBValue as no-code
 * logic makes them, display values and number and date formatting, attachment defaults, and the
 * display name PropInfoParser reports. setUp logs in user 7 and registers five fields on a new
 * "p1bill" type before each test. model wraps bill, so values written through the model land in
 * bill, which the assertions read.
 */
package kd.bos.nocode.ext.property;

import static kd.bos.nocode.ext.property.PropsFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.*;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.metadata.entity.field.*;
import kd.bos.nocode.ext.property.annotations.PropInfoParser;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.*;

/** Property values: defaults, conversion, writes, display values, property names. */
class NoCodePropValuesTest {
    NoCodeBillEntityType type = PropsFixture.bill("p1bill");
    DynamicObject bill = new DynamicObject(type);
    FormDataModel model = new FormDataModel(type, bill);
    NoCodeTextProp title;
    NoCodeDecimalProp amount;
    NoCodeDateTimeProp day;
    NoCodeComboProp kind;
    NoCodeMulComboProp tags;

    /**
     * amount gets range 0 to 100 and default 12.5, and day gets a date-text default; kind (single)
     * and tags (multi) share one combo item with value "a", named "Apple".
     */
    @BeforeEach
    void setUp() {
        PropsFixture.login("7");
        NoCodeTextField t = new NoCodeTextField();
        t.setNoCodeDefValue("hello");
        NoCodeDecimalField d = new NoCodeDecimalField();
        d.setDataRange(new NoCodeDataRangeField("0", "100"));
        d.setNoCodeDefValue("12.5");
        NoCodeDateField df = new NoCodeDateField();
        df.setNoCodeDefValue("2024-03-05");
        NoCodeSelectItemField m = new NoCodeSelectItemField();
        m.setMulti(true);
        title = field(type, t, "title");
        amount = field(type, d, "amount");
        day = field(type, df, "day");
        kind = field(type, new NoCodeSelectItemField(), "kind");
        tags = field(type, m, "tags");
        kind.setComboItems(List.of(new ValueMapItem("", "a", new LocaleString("Apple"))));
        tags.setComboItems(kind.getComboItems());
    }

    /**
     * Parses yyyy-MM-dd at midnight in the default time zone, matching how the properties store
     * plain dates.
     */
    static Date date(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    /** No-code defaults need a default-value provider; an entry row's "${title}" reads the header. */
    @Test
    void defaultValues() throws Exception {
        title.applyDefaultValue(model, bill, -1);
        // Without an IDefValueProvider service on the model, the default is not applied and title
        // stays "".
        assertEquals("", bill.get("title"));
        // An anonymous provider that overrides nothing is enough to turn the no-code defaults on.
        model.putService(IDefValueProvider.class, new IDefValueProvider() { });
        title.applyDefaultValue(model, bill, -1);
        amount.applyDefaultValue(model, bill, -1);
        day.applyDefaultValue(model, bill, -1);
        assertEquals("hello", bill.get("title"));
        assertEquals(new BigDecimal("12.5"), bill.get("amount"));
        assertEquals(date("2024-03-05"), bill.get("day"));

        NoCodeTextField nf = new NoCodeTextField();
        // On an entry field, "${title}" takes the header's title, so row 0's note becomes "hello".
        nf.setNoCodeDefValue("${title}");
        NoCodeTextProp note = field(NoCodeEntityTypeBuilder.getEntry(type, "lines"), nf, "note");
        DynamicObject row = bill.getDynamicObjectCollection("lines").addNew();
        note.applyDefaultValue(model, row, 0);
        assertEquals("hello", row.get("note"));

        // An unparsable default leaves the earlier value in place instead of clearing it.
        day.setNoCodeDefValue("next week");
        day.applyDefaultValue(model, bill, -1);
        assertEquals(date("2024-03-05"), bill.get("day"));
    }

    /** Conversion on write, with harmless mistakes (an unparsable date, an out-of-range number). */
    @Test
    void conversionOnWrite() throws Exception {
        // A single-line text field drops CR and LF, so "a\r\nb\nc" is stored as "abc"; the text
        // area on the next line keeps its newline.
        title.setValue(bill, "a\r\nb\nc");
        field(type, new NoCodeTextAreaField(), "memo").setValue(bill, "a\nb");
        // Rounded to two decimals: 12.345 is stored as 12.35.
        amount.setValue(bill, "12.345");
        day.setValue(bill, "2024-03-05");
        assertEquals("abc", bill.get("title"));
        assertEquals("a\nb", bill.get("memo"));
        assertEquals(new BigDecimal("12.35"), bill.get("amount"));
        assertEquals(date("2024-03-05"), bill.get("day"));
        // 150 lies outside the 0 to 100 range and the date text cannot be parsed, so both are
        // stored as null instead of throwing.
        amount.setValue(bill, "150");
        day.setValue(bill, "5th of March");
        assertNull(bill.get("amount"));
        assertNull(bill.get("day"));

        // Line breaks in combo input become separators, so "a\r\nb\nc" converts to "a,b,c".
        assertEquals("a,b,c", kind.tryConvertValue("a\r\nb\nc"));
        // Empty and blank items are dropped: "a,,b, " is stored as "a,b".
        tags.setFieldValueForWebApi(model, bill, "a,,b, ", false);
        assertEquals("a,b", bill.get("tags"));
        NoCodeImageProp pic = field(type, new NoCodeImageUploadField(), "pic");
        pic.setFieldValueForWebApi(model, bill, List.of(new HashMap<>(Map.of("url", "x.png"))), false);
        // The stored JSON array gains a numeric uploadTime and a status of "success" for the
        // uploaded image.
        assertTrue(bill.getString("pic").matches("\\[\\{.*\"uploadTime\":\\d+.*}]") && bill.getString("pic").contains("\"status\":\"success\""));
    }

    /** No-code logic does not overwrite the field an editor's beforePostBack marked as being edited; date text is read by its leading date. */
    @Test
    void writesSkipTheEditedField() throws Exception {
        NoCodeDecimalField d = new NoCodeDecimalField();
        d.setKey("amount");
        // The server editor's postBack of "42" stores the value and marks amount as the field
        // being edited, which canSetDBValue then reports.
        var edit = d.buildServerEditor();
        edit.setView(new IFormView(new FormShowParameter(), model));
        edit.postBack("42", 0, -1);

        assertFalse(NoCodeProp.canSetDBValue(model, "amount"));
        amount.setDBValue(model, "amount", "7");
        title.setDBValue(model, "title", "from logic");
        // Date text is read by its leading year-month-day, here written with Chinese unit
        // characters.
        day.setDBValue(model, "day", "2024年3月5日");
        // A single combo percent-encodes the whole value, newline-made separator included: "x
        // y\nz" becomes "x+y%2Cz". The multi combo on the next line encodes each item and joins
        // them with a plain comma: "a+b,c".
        kind.setDBValue(model, "kind", "x y\nz");
        tags.setDBValue(model, "tags", "a b\nc");
        assertEquals(new BigDecimal("42"), bill.get("amount"));
        assertEquals("from logic", bill.get("title"));
        assertEquals(date("2024-03-05"), bill.get("day"));
        assertEquals("x+y%2Cz", bill.get("kind"));
        assertEquals("a+b,c", bill.get("tags"));
        // Blank date text clears the field.
        day.setDBValue(model, "day", " ");
        assertNull(bill.get("day"));

        // the row-index form writes the given entry row; the create date normalises its text too
        NoCodeDateTimeProp due = field(NoCodeEntityTypeBuilder.getEntry(type, "lines"), new NoCodeDateField(), "due");
        DynamicObjectCollection lines = bill.getDynamicObjectCollection("lines");
        lines.addNew();
        lines.addNew();
        // The row-index overload writes only row 1; row 0's due stays null, and the
        // slash-separated date is parsed too.
        due.setDBValue(model, "due", "2024/03/05", 1);
        assertNull(lines.get(0).get("due"));
        assertEquals(date("2024-03-05"), lines.get(1).get("due"));
        // a blank clears the given row, not the current one
        NoCodeComboProp size = field(NoCodeEntityTypeBuilder.getEntry(type, "lines"), new NoCodeSelectItemField(), "size");
        NoCodeDecimalProp qty = field(NoCodeEntityTypeBuilder.getEntry(type, "lines"), new NoCodeDecimalField(), "qty");
        for (DynamicObject line : lines) {
            line.set("due", date("2024-03-05"));
            line.set("size", "s");
            line.set("qty", BigDecimal.ONE);
        }
        // A blank, an empty string and null each clear their field in row 1 alone, as the
        // assertion over both rows shows.
        due.setDBValue(model, "due", " ", 1);
        size.setDBValue(model, "size", "", 1);
        qty.setDBValue(model, "qty", null, 1);
        assertEquals(Arrays.asList(date("2024-03-05"), "s", BigDecimal.ONE, null, null, null), Arrays.asList(lines.get(0).get("due"),
                lines.get(0).get("size"), lines.get(0).get("qty"), lines.get(1).get("due"), lines.get(1).get("size"), lines.get(1).get("qty")));
        ((NoCodeCreateDateProp) field(type, new NoCodeCreateDateField(), "created")).setDBValue(model, "created", "2024年3月5日");
        assertEquals(date("2024-03-05"), bill.get("created"));
    }

    /** Display values through a reference, combo items by name, date and decimal formatting. */
    @Test
    void displayValues() throws Exception {
        NoCodeBillEntityType cust = PropsFixture.bill("p4cust");
        NoCodeRefBillField rf = new NoCodeRefBillField();
        rf.setBillEntityIdEx("p4cust");
        PropsFixture.wire(field(type, rf, "customer"), cust);
        DynamicObject c = new DynamicObject(cust);
        c.set("title", "ACME");
        bill.set("customer", c);
        // A dotted path reads through the reference into the customer's title.
        assertEquals("ACME", NoCodeProp.getDisplayValue(bill, "customer.title", null));
        bill.set("kind", "a");
        // A combo value is shown as its item's name; a value with no item is shown
        // percent-decoded, so "x%20y" reads "x y".
        assertEquals("Apple", NoCodeProp.getDisplayValue(bill, "kind", null));
        bill.set("kind", "x%20y");
        assertEquals("x y", NoCodeProp.getDisplayValue(bill, "kind", null));
        // A plain ComboProp with no items displays null.
        ComboProp state = new ComboProp();
        state.setName("state");
        type.registerSimpleProperty(state);
        assertNull(NoCodeProp.getDisplayValue(bill, "state", null));
        // Only values with a matching item are named, so "a,b" on kind's items gives "Apple".
        assertEquals("Apple", tags.getDBValue("a,b", kind));

        Date d = date("2024-03-05");
        // For another target property the date is formatted as yyyy-MM-dd; for day itself the same
        // Date object comes back unchanged.
        assertEquals("2024-03-05", day.getDBValue(d, title));
        assertSame(d, day.getDBValue(d, day));
        amount.setThousandsSeparator(true);
        // With the thousands separator on, 1234567.891 formats to two decimals with commas;
        // getOriginalValue on the next line removes the commas again.
        assertEquals("1,234,567.89", amount.getDBValue(new BigDecimal("1234567.891"), title));
        assertEquals("1234567.89", amount.getOriginalValue("1,234,567.89"));
    }

    /** The attachment default reuses known uids, saves copies of the others; sorted by time. */
    @Test
    void attachmentDefaultSavesOnlyUnknownUploads() {
        NoCodeAttachmentUploadField f = new NoCodeAttachmentUploadField();
        // p1new has a name and an upload time in milliseconds; p1old carries only a uid, which the
        // attachment saved on the next lines matches.
        f.setAttachmentDefValue("[{\"uid\":\"p1new\",\"name\":\"a.pdf\",\"uploadTime\":1700000000000},{\"uid\":\"p1old\"}]");
        NoCodeAttachmentProp att = field(type, f, "att");
        DynamicObject known = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
        known.set("uid", "p1old");
        known.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {known});
        model.putService(IDefValueProvider.class, new IDefValueProvider() { });

        att.applyDefaultValue(model, bill, -1);
        att.applyDefaultValue(model, bill, -1);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("att");
        assertEquals(2, rows.size());
        assertSame(known, rows.get(0).get("fbasedataid"), "found records come first");
        DynamicObject copy = (DynamicObject) rows.get(1).get("fbasedataid");
        // The copy's type comes from the ".pdf" extension of its name, and its createtime from
        // uploadTime.
        assertEquals("pdf", copy.get("type"));
        assertEquals(new Date(1700000000000L), copy.get("createtime"));
        assertEquals(1, BusinessDataServiceHelper.load("bd_attachment", "id",
                new QFilter("uid", "=", "p1new").toArray()).length, "the second default reuses the copy");
        assertSame(copy, NoCodeProp.sortAttachment(rows).get(0).get("fbasedataid"));
        assertSame(known, rows.get(0).get("fbasedataid"));
    }

    @Test
    void propInfoNames() {
        PropInfoParser parser = new PropInfoParser();
        // A property class reports its declared display name; the base NoCodeProp has none and
        // yields "".
        assertEquals("单行文本", parser.getPropName(NoCodeTextProp.class));
        assertEquals("", parser.getPropName(NoCodeProp.class));
    }
}
