/*
 * Checks the condition strings that filter processors of three dialects build for FilterBill
 * fields: formula processors write bare field names with like, >= and <, list processors write LT,
 * BT and EQ, and workflow processors (the older and the v2 package) quote the field name. Cases
 * cover date-range bounds and their errors, blank values for like and not like, picture fields,
 * line breaks by workflow field type, and current user and org conditions, which run inside
 * FilterBill.asUser so the saved user row and org exist.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import static kd.bos.nocode.ext.metadata.entity.filter.FilterBill.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.CurrentUserOrgProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.DateRangeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.LikeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.formula.processor.NotLikeProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.CurrentUserProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.IsNullProcessor;
import org.junit.jupiter.api.Test;

class FilterProcessorTest {

    /**
     * Every range here gets this upper bound even when the given end is a bare date, as a
     * date-only end is widened to the last second of that day.
     */
    private static final String END = "2024-03-31 23:59:59";
    /**
     * Processors with the same simple name live in several packages, so these are written with
     * full package names.
     */
    private static final NoCodeFilterMetadataProcessor LIST_RANGE = new kd.bos.nocode.ext.metadata.entity.filter.processor.DateRangeProcessor();
    private static final NoCodeFilterMetadataProcessor WF_RANGE = new kd.bos.nocode.ext.metadata.entity.filter.wf.processor.DateRangeProcessor();
    private static final NoCodeFilterMetadataProcessor V2_RANGE = new kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.DateRangeProcessor();
    private static final NoCodeFilterMetadataProcessor V2_LIKE = new kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.LikeProcessor();

    /** The condition string of each processor family of the formula, list and workflow dialects. */
    @Test
    void conditionStringsOfTheThreeDialects() {
        FilterBill bill = new FilterBill();
        List<FilterValue> march = values(null, "2024-03-01", "2024-03-31");
        List<FilterValue> text = values(null, "a\nb");
        FilterBill.asUser(() -> {
            // The line break in "a\nb" is dropped, giving "%ab%", since "title" is a text field.
            assertEquals("(title like '%ab%')", bill.condition(new LikeProcessor(), "001", "title", text));
            assertEquals("(day >= '2024-03-01' AND day <= '" + END + "')", bill.condition(new DateRangeProcessor(), "401", "day", march));
            // The given values play no part: the org comes from the entry row saved by asUser.
            assertEquals("(dept.id = '90930')", bill.condition(new CurrentUserOrgProcessor(), "1701", "dept", text));
            // Compare type "402" gives the outside of the range with LT and BT, followed by an EQ
            // part with nothing after it.
            assertEquals("(createdate LT '2024-03-01' OR createdate BT '" + END + "') OR (createdate EQ )",
                bill.condition(LIST_RANGE, "402", "createdate", march));
            assertEquals("('day' >= '2024-03-01' AND 'day' <= '" + END + "')", bill.condition(WF_RANGE, "401", "day", march));
            assertEquals("('createdate' < '2024-03-01' OR 'createdate' > '" + END + "')", bill.condition(V2_RANGE, "402", "createdate", march));
            // With no workflow field type on the compare type, the v2 like splits on the line
            // break and joins with a comma; compare the last test, where "text" drops the break.
            assertEquals("('title' = 'a,b')", bill.condition(V2_LIKE, "001", "title", text));
            // IsNull on "title" gives a condition that never holds, whatever values are passed.
            assertEquals("(1 != 1)", bill.condition(new IsNullProcessor(), "501", "title", text));
            assertEquals("('owner' = '90917')", bill.condition(new CurrentUserProcessor(), "701", "owner", text));
            assertEquals("('dept' = '90930')", bill.condition(
                new kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2.CurrentUserOrgProcessor(), "1701", "dept", text));
        });
        // the formula date range on a create-date field (a DateTimeProp, not a NoCodeDateTimeProp)
        assertEquals("(createdate < '2024-03-01 08:00:00' OR createdate > '" + END + "')", bill.condition(
            new DateRangeProcessor(), "402", "createdate", values(null, "2024-03-01 08:00:00", "2024-03-31 10:00:00")));
    }

    /** Fewer than two bounds: formula throws, list gives "", workflow takes one value as both; blanks open a side. */
    @Test
    void dateRangeBounds() {
        FilterBill bill = new FilterBill();
        // With one bound the formula processor throws and the list processor gives "".
        KDBizException e = assertThrows(KDBizException.class,
            () -> bill.condition(new DateRangeProcessor(), "401", "day", values(null, "2024-03-01")));
        assertEquals("日期范围必须提供两个值", e.getMessage());
        assertEquals("", bill.condition(LIST_RANGE, "401", "day", values(null, "2024-03-01")));
        // The older workflow processor uses the single value as both bounds: the year-month stays
        // as is below and is widened to its month's last second above.
        assertEquals("('day' >= '2024-03' AND 'day' <= '2024-03-31 23:59:59')",
            bill.condition(WF_RANGE, "401", "day", values(null, "2024-03")));
        // The v2 processor throws on an empty list.
        e = assertThrows(KDBizException.class, () -> bill.condition(V2_RANGE, "401", "day", new ArrayList<>()));
        assertEquals("日期范围值不能为空", e.getMessage());

        // A blank and a null open both sides, replaced by the fixed lowest and highest bounds
        // asserted.
        assertEquals("(day >= '1970-01-01' AND day <= '9999-12-31 23:59:59')",
            bill.condition(new DateRangeProcessor(), "401", "day", values(null, "", null)));
        // The v2 processor passes "${end}" through unchanged as the upper bound.
        assertEquals("('day' >= '2024-01-01' AND 'day' <= '${end}')",
            bill.condition(V2_RANGE, "401", "day", values(null, "2024-01-01", "${end}")));
        // A bound holding a quote is refused by the list processor as a bad date format; the older
        // workflow processor refuses non-dates too.
        e = assertThrows(KDBizException.class,
            () -> bill.condition(LIST_RANGE, "401", "day", values(null, "2024' OR '1", "2024-03-31")));
        assertEquals("日期格式错误", e.getMessage());
        assertThrows(KDBizException.class, () -> bill.condition(WF_RANGE, "401", "day", values(null, "x", "end of March")));
    }

    /** Like / not like on an empty value test for blanks; picture fields use the picture function; wf text drops breaks. */
    @Test
    void likeOnBlankValuesPicturesAndWorkflowTypes() {
        FilterBill bill = new FilterBill();
        // A blank value turns like into a test for null, empty or a single space.
        assertEquals("(title = null OR title = '' OR title = ' ')",
            bill.condition(new LikeProcessor(), "001", "title", values(null, " ")));
        // Not like with no values gives the inverse of that test, joined with AND.
        assertEquals("(title <> '' AND title <> ' ' AND title <> null)",
            bill.condition(new NotLikeProcessor(), "102", "title", new ArrayList<>()));
        // With a value, blank rows are ORed in, so they also match not like.
        assertEquals("(title not like '%ab%' OR (title = null OR title = '' OR title = ' '))",
            bill.condition(new NotLikeProcessor(), "102", "title", values(null, "ab")));
        // A picture field is tested through the picture function, with the operator and value in
        // double quotes.
        assertEquals("(pictureFieldNameLikeFunc(photo, \"not like\", \"p.png\"))",
            bill.condition(new NotLikeProcessor(), "102", "photo", values(null, "p.png")));

        CompareType like = FilterBill.compareType("001");
        // The workflow field type is set on the compare type itself: "text" drops the line break,
        // "textarea" keeps it.
        like.setWfFieldType("text");
        assertEquals("('title' = 'ab')", bill.condition(V2_LIKE, like, "title", values(null, "a\nb")));
        like.setWfFieldType("textarea");
        assertEquals("('title' = 'a\nb')", bill.condition(V2_LIKE, like, "title", values(null, "a\nb")));
    }
}
