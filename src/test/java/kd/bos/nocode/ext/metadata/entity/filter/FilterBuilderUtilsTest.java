/*
 * Tests FilterBuilderUtils: convert turns posted filter rows, maps whose value is a JSON array
 * string or a list of maps, into FilterItems, and valueList2String joins a list of FilterValues
 * into one comma-separated string, choosing its handling by a field-type string, by the field's
 * property, or with no hint.
 */
package kd.bos.nocode.ext.metadata.entity.filter;

import static kd.bos.nocode.ext.metadata.entity.filter.FilterBill.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.BigIntProp;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterItem;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import org.junit.jupiter.api.Test;

class FilterBuilderUtilsTest {

    /** Posted rows (value as JSON text or as maps) become items, whose values join per field type and property. */
    @Test
    void postedRowsBecomeItemsAndValueStrings() {
        FilterBill bill = new FilterBill();
        // The JSON text holds a real newline inside its first value, and its second value has no
        // label.
        Map<String, Object> titleRow = Map.of("fieldName", "title", "fieldType", "text", "compareType", "001",
            "value", "[{\"fieldValue\":\"a\nb\",\"label\":\"t\",\"type\":\"text\"},{\"fieldValue\":\"c\"}]");
        // This row has no "fieldType" key and gives its value as a list of maps instead of JSON
        // text.
        Map<String, Object> priceRow = Map.of("fieldName", "price", "compareType", "201",
            "value", List.of(Map.of("fieldValue", "1,234.50", "label", "[number]")));
        List<FilterItem> items = FilterBuilderUtils.convert(List.of(titleRow, priceRow));

        FilterItem title = items.get(0);
        // Field name, type and compare type come straight from the row's keys.
        assertEquals("title/text/001", title.getFieldName() + "/" + title.getFieldType() + "/" + title.getCompareType());
        FilterValue first = title.getValue().get(0);
        assertEquals("a\nb|t|text", first.getFieldValue() + "|" + first.getLabel() + "|" + first.getType());
        assertNull(title.getValue().get(1).getLabel());

        FilterItem price = items.get(1);
        assertNull(price.getFieldType());
        // Against the decimal property the grouping comma is removed and the two decimals kept,
        // giving "1234.50".
        assertEquals("1234.50", FilterBuilderUtils.valueList2String(bill.prop("price"), price.getValue()));
    }

    /** By field type: text drops line breaks, textarea keeps them, others split on them; blanks and nulls drop out. */
    @Test
    void lineBreaksAndBlanksByFieldType() {
        // The values are two with line breaks, a null and a single space; null and blank are
        // dropped in every case below.
        List<FilterValue> lines = values(null, "a\r\nb", null, " ", "c\nd");
        // "text" removes the breaks, "textarea" keeps them, "decimal" splits on them, and no type
        // keeps them like "textarea"; an empty list gives "".
        assertEquals("ab,cd", FilterBuilderUtils.valueList2String("text", lines));
        assertEquals("a\r\nb,c\nd", FilterBuilderUtils.valueList2String("textarea", lines));
        assertEquals("a,b,c,d", FilterBuilderUtils.valueList2String("decimal", lines));
        assertEquals("a\r\nb,c\nd", FilterBuilderUtils.valueList2String(lines));
        assertEquals("", FilterBuilderUtils.valueList2String("text", List.of()));
        // combo items with a label: sorted on the encoded form, then decoded ("%E4.." < "%E7.." < "b")
        assertEquals("乙,甲,b", FilterBuilderUtils.valueList2String("combo", values("[combo]", "%E7%94%B2,b,,乙")));
        // Without a label the combo items stay in their given order, neither sorted nor decoded.
        assertEquals("b,a", FilterBuilderUtils.valueList2String("combo", values(null, "b,a")));
    }

    /** By property: line breaks, combo items encoded or decoded, numbers, dates and big ints. */
    @Test
    void valuesByPropertyOfTheField() {
        FilterBill bill = new FilterBill();
        // "remark" is a text area and keeps its line break.
        assertEquals("a\nb", FilterBuilderUtils.valueList2String(bill.prop("remark"), values(null, "a\nb")));
        // A select property encodes its items; for the multi select "tags" the two lines are
        // split, encoded and sorted, so the "%E4" item comes first.
        assertEquals("%E7%94%B2", FilterBuilderUtils.valueList2String(bill.prop("level"), values("[\"x\"]", "甲")));
        assertEquals("%E4%B9%99,%E7%94%B2",
            FilterBuilderUtils.valueList2String(bill.prop("tags"), values("[\"x\"]", "甲\n乙")));
        // A combo label on a text property decodes instead.
        assertEquals("甲", FilterBuilderUtils.valueList2String(bill.prop("title"), values("[combo]", "%E7%94%B2")));
        // A value that isn't a number gives "" for the decimal "price".
        assertEquals("", FilterBuilderUtils.valueList2String(bill.prop("price"), values(null, "abc")));
        // The date field keeps only the date part of a date-time.
        assertEquals("2024-03-05",
            FilterBuilderUtils.valueList2String(bill.prop("day"), values(null, "2024-03-05 10:11:12")));
        // A BigIntProp writes "1E+3" as the plain integer "1000", and two values give "".
        assertEquals("1000", FilterBuilderUtils.valueList2String(new BigIntProp(), values(null, "1E+3")));
        assertEquals("", FilterBuilderUtils.valueList2String(new BigIntProp(), values(null, "1", "2")));
    }
}
