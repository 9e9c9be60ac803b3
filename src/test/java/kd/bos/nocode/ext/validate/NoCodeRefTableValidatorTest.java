/*
 * Tests the required and row-count validator that a reference bill table property builds for a
 * form view. check creates bills with the given numbers of entry rows, runs the first validator
 * through SaveValidation and joins the messages with "|". Page cache entries
 * (nocodefieldrequiredmap, nocodehiddenfields, nocodefieldstatemap) are written before a run and
 * change which messages appear. The fields are instance fields, so JUnit's per-method instances
 * give every test a fresh type, property and view.
 */
package kd.bos.nocode.ext.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;

class NoCodeRefTableValidatorTest {

    private final MainEntityType type = NoCodeEntityTypeBuilder.builder("v5_bill", BillEntityType.class).addPKProp("id")
            .addEntry("items", "items").addText("title").build();
    private final NoCodeRefBillTableProp items = (NoCodeRefBillTableProp) type.getProperty("items");
    /**
     * The view's page cache is what cache writes into and what the validator reads its overrides
     * from.
     */
    private final IFormView view = new IFormView(new FormShowParameter(), new FormDataModel(type));

    /** Messages of the validator the table builds for the form, on bills with that many rows each. */
    String check(int... rows) {
        DynamicObject[] bills = new DynamicObject[rows.length];
        for (int b = 0; b < rows.length; b++) {
            bills[b] = type.createInstance();
            for (int i = 0; i < rows[b]; i++) {
                bills[b].getDynamicObjectCollection("items").addNew();
            }
        }
        items.setDisplayName(new LocaleString("Items"));
        // Messages start with an index whose first part is the bill's position in the batch, for
        // example bill 4 in the batch check gives 4.0.0.
        return String.join("|", SaveValidation.run(items.getFieldRequiredValidators(view).get(0), "v5_bill", type, bills));
    }

    void cache(String key, String json) {
        // Single quotes in the test literals are turned into double quotes to make valid JSON.
        view.getPageCache().put(key, json.replace('\'', '"'));
    }

    @Test
    void requiredTableAndRowCountsWithPageCacheOverrides() {
        // FieldRequired 2 with a 2..3 range: 0 rows gives the empty message, 1 row gives "at least
        // 2", 2 rows gives nothing and 4 rows gives "at most 3".
        items.setCustomProperty("FieldRequired", "2");
        items.setMulti(1);
        items.setDataRange(new NoCodeDataRangeField("2", "3"));

        assertEquals("0.0.0: “Items”不能为空!", check(0));
        assertEquals("0.0.0: “Items”至少要录入2条数据", check(1));
        assertEquals("", check(2));
        assertEquals("0.0.0: “Items”最多只能录入3条数据", check(4));
        // a batch: each bill gets its own message
        assertEquals("0.0.0: “Items”不能为空!|1.0.0: “Items”不能为空!|2.0.0: “Items”至少要录入2条数据|4.0.0: “Items”最多只能录入3条数据|"
                + "5.0.0: “Items”最多只能录入3条数据", check(0, 0, 1, 2, 4, 5));

        // Required-map value 6 replaces the empty-table message with the minimum-count one for 0
        // rows. Once the field is also hidden, value 5 gives no message for 0 or 4 rows.
        cache("nocodefieldrequiredmap", "{'items':'6'}");
        assertEquals("0.0.0: “Items”至少要录入2条数据", check(0));
        cache("nocodehiddenfields", "['items']");
        cache("nocodefieldrequiredmap", "{'items':'5'}");
        assertEquals("", check(0));
        assertEquals("", check(4));
    }

    @Test
    void interactiveRequiredShownStateAndSingleSelectOverrideMetadata() {
        items.setDataRange(new NoCodeDataRangeField("0", "5"));
        items.setMulti(1);
        // With range 0..5, required-map value 5 alone makes an empty table fail.
        cache("nocodefieldrequiredmap", "{'items':'5'}");
        assertEquals("0.0.0: “Items”不能为空!", check(0));

        cache("nocodehiddenfields", "['items']");
        // State 1 keeps the check although the field is hidden. State 0 together with
        // FieldRequired 3 still reports the empty table.
        cache("nocodefieldstatemap", "{'items':'1'}");
        assertEquals("0.0.0: “Items”不能为空!", check(0));
        cache("nocodefieldstatemap", "{'items':'0'}");
        items.setCustomProperty("FieldRequired", "3");
        assertEquals("0.0.0: “Items”不能为空!", check(0));
        // A single-select table takes one row whatever its range says.
        cache("nocodefieldstatemap", "{'items':'1'}");
        // With multi 0, two rows exceed the one-row cap although the range allows five.
        items.setMulti(0);
        assertEquals("0.0.0: “Items”最多只能录入1条数据", check(2));
    }
}
