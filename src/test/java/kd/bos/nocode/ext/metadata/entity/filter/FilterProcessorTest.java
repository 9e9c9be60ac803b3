package kd.bos.nocode.ext.metadata.entity.filter;

import static kd.bos.nocode.ext.metadata.entity.filter.CompareType.SCENE_FORMULA;
import static kd.bos.nocode.ext.metadata.entity.filter.CompareType.SCENE_LIST;
import static kd.bos.nocode.ext.metadata.entity.filter.CompareType.SCENE_WF;
import static kd.bos.nocode.ext.metadata.entity.filter.CompareType.SCENE_WF_V2;
import static kd.bos.nocode.ext.metadata.entity.filter.FilterBill.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import org.junit.jupiter.api.Test;

class FilterProcessorTest {

    private static final String END = "2024-03-31 23:59:59";

    /** F3: the condition string of each processor, reached through the compare type NoCodeFilterMetadata gives. */
    @Test
    void conditionStringsOfTheThreeDialects() {
        FilterBill bill = new FilterBill();
        List<FilterValue> march = values(null, "2024-03-01", "2024-03-31");
        List<FilterValue> text = values(null, "a\nb");
        String[][] expected = {
            {SCENE_FORMULA, "001", "title", "(title like '%ab%')"},
            {SCENE_FORMULA, "102", "title", "(title not like '%ab%' OR (title = null OR title = '' OR title = ' '))"},
            {SCENE_FORMULA, "401", "day", "(day >= '2024-03-01' AND day <= '" + END + "')"},
            {SCENE_FORMULA, "1701", "dept", "(dept.id = '90930')"},
            {SCENE_FORMULA, "1702", "dept", "(dept.id <> '90930')"},
            {SCENE_LIST, "401", "day", "(day BQ '2024-03-01' AND day LQ '" + END + "')"},
            {SCENE_LIST, "402", "createdate", "(createdate LT '2024-03-01' OR createdate BT '" + END
                + "') OR (createdate EQ )"},
            {SCENE_WF, "401", "day", "('day' >= '2024-03-01' AND 'day' <= '" + END + "')"},
            {SCENE_WF_V2, "402", "createdate", "('createdate' < '2024-03-01' OR 'createdate' > '" + END + "')"},
            {SCENE_WF_V2, "001", "title", "('title' = 'a,b')"},
            {SCENE_WF_V2, "102", "title", "('title' != 'a,b')"},
            {SCENE_WF_V2, "501", "title", "(1 != 1)"},
            {SCENE_WF_V2, "502", "title", "(1 = 1)"},
            {SCENE_WF_V2, "701", "owner", "('owner' = '90917')"},
            {SCENE_WF_V2, "702", "owner", "('owner' <> '90917')"},
            {SCENE_WF_V2, "1701", "dept", "('dept' = '90930')"},
            {SCENE_WF_V2, "1702", "dept", "('dept' <> '90930')"}};
        FilterBill.asUser(() -> {
            for (String[] e : expected) {
                List<FilterValue> vals = e[1].startsWith("4") ? march : text;
                assertEquals(e[3], bill.condition(e[0], e[1], e[2], vals), e[0] + " " + e[1]);
            }
        });
        // the formula date range on a create-date field (a DateTimeProp, not a NoCodeDateTimeProp)
        assertEquals("(createdate < '2024-03-01 08:00:00' OR createdate > '" + END + "')", bill.condition(
            SCENE_FORMULA, "402", "createdate", values(null, "2024-03-01 08:00:00", "2024-03-31 10:00:00")));
    }

    /** Fewer than two bounds: formula throws, list gives "", workflow takes one value as both; blanks open a side. */
    @Test
    void dateRangeBounds() {
        FilterBill bill = new FilterBill();
        KDBizException e = assertThrows(KDBizException.class,
            () -> bill.condition(SCENE_FORMULA, "401", "day", values(null, "2024-03-01")));
        assertEquals("日期范围必须提供两个值", e.getMessage());
        assertEquals("", bill.condition(SCENE_LIST, "401", "day", values(null, "2024-03-01")));
        assertEquals("", bill.condition(SCENE_LIST, "402", "day", null));
        assertEquals("('day' >= '2024-03' AND 'day' <= '2024-03-31 23:59:59')",
            bill.condition(SCENE_WF, "401", "day", values(null, "2024-03")));
        e = assertThrows(KDBizException.class, () -> bill.condition(SCENE_WF_V2, "401", "day", new ArrayList<>()));
        assertEquals("日期范围值不能为空", e.getMessage());

        assertEquals("(day >= '1970-01-01' AND day <= '9999-12-31 23:59:59')",
            bill.condition(SCENE_FORMULA, "401", "day", values(null, "", null)));
        assertEquals("('day' >= '2024-01-01' AND 'day' <= '${end}')",
            bill.condition(SCENE_WF_V2, "401", "day", values(null, "2024-01-01", "${end}")));
        for (String scene : new String[] {SCENE_FORMULA, SCENE_LIST}) {
            e = assertThrows(KDBizException.class,
                () -> bill.condition(scene, "401", "day", values(null, "2024' OR '1", "2024-03-31")));
            assertEquals("日期格式错误", e.getMessage());
        }
        assertThrows(KDBizException.class, () -> bill.condition(SCENE_WF, "401", "day", values(null, "x", "end of March")));
    }

    /** Like / not like on an empty value test for blanks; picture fields use the picture function; wf text drops breaks. */
    @Test
    void likeOnBlankValuesPicturesAndWorkflowTypes() {
        FilterBill bill = new FilterBill();
        assertEquals("(title = null OR title = '' OR title = ' ')",
            bill.condition(SCENE_FORMULA, "001", "title", values(null, " ")));
        assertEquals("(title <> '' AND title <> ' ' AND title <> null)",
            bill.condition(SCENE_FORMULA, "102", "title", new ArrayList<>()));
        assertEquals("(pictureFieldNameLikeFunc(photo, \"like\", \"p.png\"))",
            bill.condition(SCENE_FORMULA, "1401", "photo", values(null, "p.png")));
        assertEquals("(pictureFieldNameLikeFunc(photo, \"not like\", \"p.png\"))",
            bill.condition(SCENE_FORMULA, "102", "photo", values(null, "p.png")));

        CompareType like = FilterBill.compareType("001");
        like.setWfFieldType("text");
        assertEquals("('title' = 'ab')", bill.condition(SCENE_WF_V2, like, "title", values(null, "a\nb")));
        like.setWfFieldType("textarea");
        assertEquals("('title' = 'a\nb')", bill.condition(SCENE_WF_V2, like, "title", values(null, "a\nb")));
        assertEquals("(1 = 1)", bill.condition(SCENE_WF_V2, "501", "", null));
    }
}
