/*
 * Checks that NoCodeUniqueValidator flags a unique text value in two cases: a value repeated
 * within one save batch, or a value already stored under another id. It covers a bill head and a
 * reference-table entry whose values live in another form's table. Each case builds an entity type
 * and takes the validator attached to the unique field's property. It runs that validator through
 * SaveValidation.run and compares the returned "bill.row.subrow: message" lines. Bills saved with
 * SaveServiceHelper become the stored values that later runs are checked against, so the order of
 * saves and runs matters.
 */
package kd.bos.nocode.ext.validate;

import static kd.bos.nocode.ext.validate.SaveValidation.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.nocode.ext.metadata.entity.NoCodeBillEntity;
import kd.bos.nocode.ext.metadata.entity.NoCodeRefBillTable;
import kd.bos.nocode.ext.property.NoCodeTextProp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class NoCodeUniqueValidatorTest {

    /**
     * Returns the first NoCodeUniqueValidator among the property's validators; orElseThrow fails
     * the test with NoSuchElementException when setUnique(true) attached none.
     */
    static AbstractValidator unique(NoCodeTextProp prop) {
        return prop.getValidators().stream().filter(NoCodeUniqueValidator.class::isInstance).findFirst().orElseThrow();
    }

    /**
     * Gives a designer element one text as its id, key and name, sets its parent id, and returns
     * the same element so it can be built inline.
     */
    static <T extends AbstractElement> T el(T e, String id, String parentId) {
        e.setId(id);
        e.setKey(id);
        e.setName(new LocaleString(id));
        e.setParentId(parentId);
        return e;
    }

    static DynamicObject bill(MainEntityType type, String field, String value) {
        DynamicObject bill = type.createInstance();
        bill.set(field, value);
        return bill;
    }

    @Test
    void repeatsInTheBatchAndValuesSavedUnderAnotherIdAreFlagged() {
        // A bill type whose only fields are the primary key "id" and the "code" text field
        // registered below, which is stored under column "fcode".
        MainEntityType type = NoCodeEntityTypeBuilder.builder("v2_bill", BillEntityType.class).addPKProp("id").build();
        NoCodeTextField field = new NoCodeTextField();
        field.setUnique(true);
        NoCodeTextProp code = (NoCodeTextProp) SaveValidation.register(field, "code", type);

        // Nothing is saved yet, so the bill table does not exist: a query would fail.
        assertEquals(List.of("0.0.0: “code”的值存在重复", "1.0.0: “code”的值存在重复"), run(unique(code), "v2_bill", type,
                bill(type, "code", "C-1"), bill(type, "code", "C-1"), type.createInstance()));
        DynamicObject saved = bill(type, "code", "C-1");
        // Stores C-1 under the saved bill's id, so later runs compare against it; a new bill
        // holding C-1 is flagged because its id differs.
        SaveServiceHelper.save(new DynamicObject[] {saved});
        assertEquals(List.of("0.0.0: “code”的值存在重复"), run(unique(code), "v2_bill", type, bill(type, "code", "C-1")));
        // The saved bill itself passes because the stored C-1 belongs to its own id; C-2 is not
        // stored anywhere, and a null code is not checked.
        assertEquals(List.of(), run(unique(code), "v2_bill", type, saved, bill(type, "code", "C-2"), bill(type, "code", null)));
        // A value the saved bill gives up, or clears, may be taken in the same batch.
        saved.set("code", "C-3");
        assertEquals(List.of(), run(unique(code), "v2_bill", type, saved, bill(type, "code", "C-1")));
        saved.set("code", null);
        assertEquals(List.of(), run(unique(code), "v2_bill", type, saved, bill(type, "code", "C-1")));
    }

    @Test
    void referenceTableRowsAreCheckedAgainstTheReferencedFormsTable() {
        MainEntityType source = NoCodeEntityTypeBuilder.builder("v2src", BillEntityType.class).addPKProp("id")
                .addText("title").build();
        // The alias names the referenced form's table, which the reference rows below are checked
        // against.
        source.setAlias("t_nc_v2src");
        DynamicObject held = bill(source, "title", "T-1");
        SaveServiceHelper.save(new DynamicObject[] {held});
        // A reference-table entry of v2_main that points at form v2src; its title field is the one
        // made unique.
        NoCodeRefBillTable table = el(new NoCodeRefBillTable(), "v2ref", "v2_main");
        table.setBillEntityIdEx("v2src");
        NoCodeTextField field = el(new NoCodeTextField(), "title", "v2ref");
        field.setFieldName("ftitle");
        field.setUnique(true);
        EntityMetadata em = new EntityMetadata();
        em.setKey("v2_main");
        em.setItems(new ArrayList<>(List.of(el(new NoCodeBillEntity(), "v2_main", null), table, field)));
        // Builds the runtime type from the three items (the bill entity, the table and its field)
        // under table name t_nc_v2_main.
        MainEntityType type = em.buildDataEntityType("t_nc_v2_main");
        NoCodeTextProp title = (NoCodeTextProp) NoCodeEntityTypeBuilder.getEntry(type, "v2ref").getProperty("title");

        DynamicObject bill = type.createInstance();
        // First row: T-2 with no id, which matches nothing stored.
        bill.getDynamicObjectCollection("v2ref").addNew().set("title", "T-2");
        DynamicObject row = bill.getDynamicObjectCollection("v2ref").addNew();
        row.set("id", held.getPkValue());
        row.set("title", "T-1");
        // The second row carries held's id, so its T-1 counts as held's own value and nothing is
        // flagged.
        assertEquals(List.of(), run(unique(title), "v2ref", type, bill));
        row.set("id", 7L);
        // With an id that is not held's, T-1 clashes with the stored value; the row index is 1, so
        // the key reads 0.1.0, while the message counts rows from 1.
        assertEquals(List.of("0.1.0: “v2ref”中“title”的第2行的值存在重复。"), run(unique(title), "v2ref", type, bill));
    }
}
