/*
 * Tests the rules that no-code properties apply: which save validators each configured designer
 * field gets, how page-cache maps decide the interactive required check, how creator, modifier and
 * date values are filled and stored on save, how reference properties honour view and data
 * permission, and which filter and analysis fields a property yields. With JUnit's default
 * per-method lifecycle, every test gets a new "p5bill" bill type and "p8cust" customer type, each
 * built and put into EntityMetadataCache by PropsFixture.bill. The view's page cache is the state
 * the required-check tests write into. The reference tests call refs() first, because it registers
 * the reference fields, saves both customers and sets the data permission filter.
 */
package kd.bos.nocode.ext.property;

import static kd.bos.nocode.ext.property.PropsFixture.field;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.*;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.*;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.validate.*;
import kd.bos.form.*;
import kd.bos.login.service.session.impl.CodelessShareSessionServiceImpl;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.metadata.entity.field.*;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.utils.*;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

/** Property rules: validators, required, system values, references, filter fields. */
class NoCodePropRulesTest {
    NoCodeBillEntityType type = PropsFixture.bill("p5bill");
    IFormView view = new IFormView(new FormShowParameter(), new FormDataModel(type));
    /**
     * The view's own page cache: writing JSON into it is how these tests steer
     * getFieldRequiredValidators and isFieldRequired.
     */
    Map<String, String> cache = view.getPageCache();
    NoCodeBillEntityType cust = PropsFixture.bill("p8cust");
    DynamicObject bill = new DynamicObject(type);
    /**
     * Customers with primary keys 11 and 12, the ids that the multi-reference text "11,12" names.
     */
    DynamicObject acme = new DynamicObject(cust, 11L);
    DynamicObject beta = new DynamicObject(cust, 12L);
    /**
     * Assigned only by refs(); null in tests that do not call it.
     */
    NoCodeRefBillProp customer;
    NoCodeMulRefBillProp customers;

    /**
     * Joins the validators' simple class names with commas in list order, so a single string
     * assertion checks both which validators are present and their order.
     */
    static String names(List<AbstractValidator> validators) {
        return validators.stream().map(v -> v.getClass().getSimpleName()).collect(Collectors.joining(","));
    }

    /**
     * Sets mustInput and returns the same field, so a required field can be built inline inside a
     * field(...) call.
     */
    static <F extends Field<?>> F must(F f) {
        f.setMustInput(true);
        return f;
    }

    /** Each property's save validators as configured; required fields get NoCodeRequiredValidator. */
    @Test
    void saveValidators() {
        NoCodeTextField t = must(new NoCodeTextField());
        t.setTextValidType("email");
        t.setUnique(true);
        NoCodeSelectItemField m = must(new NoCodeSelectItemField());
        m.setMulti(true);
        // The order depends on the property class: the email text type puts its RegexValidator
        // before required and unique, the multi combo puts required before the count check, and
        // the attachment puts the count check first.
        assertEquals("RegexValidator,NoCodeRequiredValidator,NoCodeUniqueValidator",
                names(((NoCodeTextProp) field(type, t, "mail")).getValidators()));
        assertEquals("NoCodeRequiredValidator,MinMaxCountValidator",
                names(((NoCodeMulComboProp) field(type, m, "tags")).getValidators()));
        assertEquals("MinMaxCountValidator,NoCodeRequiredValidator",
                names(((NoCodeAttachmentProp) field(type, must(new NoCodeAttachmentUploadField()), "att")).getValidators()));
        // A decimal field that is not required still gets the count validator, and nothing else.
        assertEquals("MinMaxCountValidator", names(((NoCodeDecimalProp) field(type, new NoCodeDecimalField(), "n")).getValidators()));
        assertEquals("NoCodeRequiredValidator", names(((NoCodeDateTimeProp) field(type, must(new NoCodeDateField()), "d")).getValidators()));
    }

    /** The page-cache maps decide the interactive required check. */
    @Test
    void interactiveRequired() {
        NoCodeTextProp title = (NoCodeTextProp) type.getProperty("title");
        // With no FieldRequired custom property, the interactive check yields no validator.
        assertTrue(title.getFieldRequiredValidators(view).isEmpty());
        title.setCustomProperty("FieldRequired", "2");
        assertEquals("NoCodeRequiredValidator", names(title.getFieldRequiredValidators(view)));
        // A JSON array of hidden keys in the page cache turns the "2" requirement off again.
        cache.put("nocodehiddenfields", "[\"title\"]");
        assertTrue(title.getFieldRequiredValidators(view).isEmpty());
        // Even "3" yields no validator while title is listed as hidden and showType is "2".
        title.setCustomProperty("FieldRequired", "3");
        title.setCustomProperty("showType", "2");
        assertTrue(title.getFieldRequiredValidators(view).isEmpty());
    }

    /** "3" always; interactive "6"/"5" over static "2"; hidden clears; the state map wins but never adds. */
    @Test
    void requiredPrecedence() {
        NoCodeTextProp p = (NoCodeTextProp) type.getProperty("title");
        // Interactive values per key: "6" on title, "5" on note.
        cache.put("nocodefieldrequiredmap", "{\"title\":\"6\",\"note\":\"5\"}");
        // Title's interactive "6" overrides the static "2", so the field is not required.
        assertFalse(p.isFieldRequired("2", view, "title"));
        // Note's "5" makes it required even with no static value.
        assertTrue(p.isFieldRequired(null, view, "note"));
        cache.put("nocodehiddenfields", "[\"other\"]");
        // Hiding "other" cancels its static "2".
        assertFalse(p.isFieldRequired("2", view, "other"));
        // The state map holds "1" for other and free, and "0" for note.
        cache.put("nocodefieldstatemap", "{\"other\":\"1\",\"note\":\"0\",\"free\":\"1\"}");
        // The state "1" wins over the hidden list, so other is required again.
        assertTrue(p.isFieldRequired("2", view, "other"));
        // The state "0" cancels note's interactive "5".
        assertFalse(p.isFieldRequired(null, view, "note"));
        // free has "1" in the state map but no static or interactive requirement, so the state map
        // cannot make it required.
        assertFalse(p.isFieldRequired(null, view, "free"));
        // Static "3" is required whatever title's interactive "6" says.
        assertTrue(p.isFieldRequired("3", view, "title"));
    }

    /** Creator and modifier of the current user; the save stores the create date (insert), modify date and modifier id (0 for an unknown user). */
    @Test
    void systemValuesAtSave() {
        PropsFixture.login("501");
        BasedataEntityType users = NoCodeEntityTypeBuilder.buildBaseDataType("bos_user");
        EntityMetadataCache.putDataEntityType(users);
        DynamicObject ann = new DynamicObject(users, 501L);
        SaveServiceHelper.save(new DynamicObject[] {ann});
        NoCodeCreateDateProp created = field(type, new NoCodeCreateDateField(), "created");
        NoCodeModifyDateProp modified = field(type, new NoCodeModifyDateField(), "modified");
        // wire adds the "creator_id" and "modifier_id" properties that the assertions read.
        NoCodeCreatorProp creator = PropsFixture.wire(field(type, new NoCodeCreatorField(), "creator"), users);
        NoCodeModifierProp modifier = PropsFixture.wire(field(type, new NoCodeModifierField(), "modifier"), users);
        FormDataModel model = new FormDataModel(type, bill);
        // Row index -1 addresses the header object rather than an entry row.
        creator.applyDefaultValue(model, bill, -1);
        modifier.applyDefaultValue(model, bill, -1);
        // The creator holds the loaded user object itself, while the modifier is checked through
        // its id property (501).
        assertSame(ann, bill.get("creator"));
        assertEquals(501L, bill.get("modifier_id"));

        // Epoch zero, so the later check "getTime() > 0" shows that the save replaced both dates.
        Date old = new Date(0);
        bill.set("created", old);
        bill.set("modified", old);
        // The alias is the table name the direct query on the next line reads.
        type.setAlias("t_p7bill");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // Reads the stored row by primary key; the lambda yields null when there is no row, and
        // the next line would then fail with a NullPointerException.
        Object[] stored = DB.query(DBRoute.of("sys"), "select fcreated, fmodified, fmodifier from t_p7bill where fid = ?",
                new Object[] {bill.getPkValue()}, rs -> rs.next() ? new Object[] {rs.getTimestamp(1), rs.getTimestamp(2), rs.getLong(3)} : null);
        assertTrue(((Date) stored[0]).getTime() > 0 && ((Date) stored[1]).getTime() > 0);
        assertEquals(501L, stored[2]);
        Date createdAt = bill.getDate("created");
        // User 404 has no saved bos_user record.
        PropsFixture.login("404");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        assertSame(createdAt, bill.get("created"), "an update keeps the create date");
        assertEquals(0L, bill.get("modifier_id"), "an unknown user saves modifier 0");
        OperateOption option = OperateOption.create();
        // With updateModifyDate set to "false", getSaveValue on an update returns the bill's
        // current modify date (old) instead of a new one.
        option.setVariableValue("updateModifyDate", "false");
        bill.set("modified", old);
        assertSame(old, modified.getSaveValue(bill, option, RowOperateType.Update));

        // Applying defaults again as the unknown user keeps the existing creator and clears the
        // modifier reference.
        creator.applyDefaultValue(model, bill, -1);
        modifier.applyDefaultValue(model, bill, -1);
        assertSame(ann, bill.get("creator"), "an unknown user keeps the creator");
        assertNull(bill.get("modifier"));
    }

    /**
     * Shared setup for the reference tests: a "code" text field on the customer type, saved
     * customers ACME (code A) and Beta (no code), a wired single reference showing title, code and
     * a key "gone" that does not exist, and a multi reference showing title and code. The data
     * permission filter code = A admits only ACME.
     */
    void refs() {
        field(cust, new NoCodeTextField(), "code");
        acme.set("title", "ACME");
        acme.set("code", "A");
        beta.set("title", "Beta");
        SaveServiceHelper.save(new DynamicObject[] {acme, beta});
        NoCodeRefBillField rf = new NoCodeRefBillField();
        rf.setBillEntityIdEx("p8cust");
        rf.setPropsDisplay("title,code,gone");
        customer = PropsFixture.wire(field(type, rf, "customer"), cust);
        NoCodeMulRefBillField mf = new NoCodeMulRefBillField();
        // The multi reference is not wired with PropsFixture.wire; it is set up only through its
        // designer field.
        mf.setMulti(1);
        mf.setBillEntityId("p8cust");
        mf.setPropsDisplay("title,code");
        customers = field(type, mf, "customers");
        NoCodePermHelper.setDataPermFilters("p8cust", List.of(new QFilter("code", "=", "A")));
        bill.set("customer", acme);
        // A multi reference stores its ids as comma-separated text.
        bill.set("customers", "11,12");
    }

    /** The reader's view and data permission, the editors' display rows, the column type. */
    @Test
    void referencesReadWithPermission() {
        refs();
        PropsFixture.login("801");
        // View permission on p8cust, so only the data permission filter (code = A) limits the
        // values.
        NoCodePermHelper.grantFuncPerm(801L, "p8cust", FuncPermItemEnum.view);
        assertSame(acme, customer.getDTValueFast(bill));
        // From "11,12", only ACME's 11 passes the filter, so the result is "11".
        assertEquals("11", customers.getDTValueFast(bill));
        bill.set("customer", beta);
        // Beta fails the filter, so the single reference reads as null.
        assertNull(customer.getDTValueFast(bill));

        // The result is an array of rows; each row holds the id, then the display properties in
        // setPropsDisplay order, and the missing "gone" adds no column.
        Object[] row = (Object[]) ((Object[]) customer.getBindingRefBillValue(acme, null))[0];
        assertEquals(List.of("11", "ACME", "A"), Arrays.asList(row));
        NoCodePermHelper.setNoViewFields("p8cust", Set.of("code"));
        // Rows follow the order of the input ids "12,11,99", the unknown 99 is dropped, and the
        // hidden code column becomes "".
        Object[] rows = (Object[]) customers.getBindingRefBillValue("12,11,99");
        // Resets the no-view fields right after the call, before the assertions, so a failing
        // assertion cannot leave code hidden.
        NoCodePermHelper.setNoViewFields("p8cust", Set.of());
        assertEquals(2, rows.length);
        assertEquals(List.of("12", "Beta", ""), Arrays.asList((Object[]) rows[0]));
        assertEquals(List.of("11", "ACME", ""), Arrays.asList((Object[]) rows[1]));
        // findProperty resolves a key in the referenced customer type, not in the bill type.
        assertSame(cust.getProperty("code"), customers.findProperty("code"));
        assertSame(cust.getProperty("code"), customer.findProperty("code"));
        // The multi reference's id text is stored as an NCLOB column.
        assertEquals(Types.NCLOB, customers.getDbType());
    }

    /** No view permission hides the value, but not for a sub-table's inner reference or in a share session. */
    @Test
    void referencesWithoutViewPermission() {
        refs();
        // User 802 has no function permission, so both values read as null.
        PropsFixture.login("802");
        assertNull(customer.getDTValueFast(bill));
        assertNull(customers.getDTValueFast(bill));

        // Once both references point into the "lines" table and that table's source form is "1"
        // (an inner table), the values come back unfiltered: the full "11,12", with Beta included.
        customer.setRefTableKey("lines");
        customers.setRefTableKey("lines");
        ((NoCodeRefBillTableProp) type.getProperty("lines")).setSourceForm("1");
        assertSame(acme, customer.getDTValueFast(bill));
        assertEquals("11,12", customers.getDTValueFast(bill));

        ((NoCodeRefBillTableProp) type.getProperty("lines")).setSourceForm("0");
        // Logging in again replaces the request context before the share session is created and
        // its id is set on the new context.
        PropsFixture.login("802");
        new CodelessShareSessionServiceImpl().createShareSession("p8share");
        RequestContext.get().setGlobalSessionId("p8share");
        // Inside a share session, values show without view permission, data filter included.
        assertSame(acme, customer.getDTValueFast(bill));
        assertEquals("11,12", customers.getDTValueFast(bill));
    }

    /** Filter and analysis fields, including the proxied file-type field of an attachment. */
    @Test
    void filterAndAnalysisFields() {
        refs();
        // The first filter field and the first analysis field both carry the reference property
        // itself.
        assertSame(customer, customer.createFilterFields(type).get(0).getFieldProp());
        assertSame(customer, customer.createAnalysisFields(type).get(0).getFieldProp());
        NoCodeTextProp title = (NoCodeTextProp) type.getProperty("title");
        title.setPassword(true);
        // A password text field offers no filter field.
        assertTrue(title.createFilterFields(type).isEmpty());

        NoCodeAttachmentUploadField af = new NoCodeAttachmentUploadField();
        af.setAttachmentFileType(".pdf, .docx");
        List<FilterField> fields = PropsFixture.<NoCodeAttachmentProp>field(type, af, "att").createFilterFields(type);
        // Three filter fields, for size, name and type, each captioned with the field key as
        // prefix.
        assertEquals(List.of("att.大小", "att.名称", "att.类型"),
                fields.stream().map(f -> f.getCaption().getLocaleValue()).collect(Collectors.toList()));
        assertEquals("size", fields.get(0).getRefProp1().getName());
        FilterField kind = fields.get(2);
        assertEquals("enum", kind.getFilterControlType());
        // The type filter runs on a property path through the attachment's fbasedataid, and uses
        // an enum control whose items are the configured file types.
        assertEquals("att.fbasedataid.type", kind.getFieldProp().getName());
        assertEquals(List.of("pdf", "docx"), kind.getComboItems().stream().map(ValueMapItem::getValue).collect(Collectors.toList()));
        assertEquals("type", kind.getRefProp1().getName());
    }
}
