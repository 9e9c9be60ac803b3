/*
 * Checks that a custom-JSON workflow node turns its raw source rows into CustomJsonRow objects.
 * Their buildJsonString nests child rows, quotes values per row and formats variable values by
 * field type. Also checks that target-form nodes caption their form with its display name or a
 * default text. Rows are built from plain maps by the helpers at the end, so those maps' keys are
 * the node's input format.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.nocode.ext.metadata.wf.info.CustomJsonRow;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;

/** The custom-JSON node renders its rows; IHasFormId names its form. */
class WfCustomJsonNodeTest {

    @Test
    void customJsonNodeRendersNestedRows() {
        NoCodeWfNodeCustomJson node = new NoCodeWfNodeCustomJson();
        List<Object> children = new ArrayList<>();
        // A fixed value keeps its percent-encoding: "A%201" is written unchanged.
        children.add(leaf("code", "\"", value("value", "A%201", null, false)));
        // A decimal variable with empty quotes is emitted as the bare number 3.
        children.add(leaf("days", "", value("var", "3", "decimal", false)));
        // A combo variable's percent-encoded value is decoded before output.
        children.add(leaf("state", "\"", value("var", "%E5%B7%B2%E5%AE%A1", "combo", false)));
        // The multi combo value "b%2Cc,a" is split on the raw comma, and each part is then
        // decoded, so the encoded comma stays inside "b,c". The output is ["a","b,c"], wrapped in
        // this row's brackets.
        Map<String, Object> tags = leaf("tags", "\"", value("var", "b%2Cc,a", "combo", true));
        tags.put("startSymbol", "[");
        tags.put("endSymbol", "]");
        tags.put("valueSeparator", ",");
        children.add(tags);
        // A refbill variable holding an id renders as an empty string when built with a null
        // argument.
        children.add(leaf("owner", "\"", value("var", "1001", "refbill", false)));
        // A nested object row whose children render between braces. lastOne is set on the last
        // child at each level, and the output has no separator after it.
        Map<String, Object> inner = row("detail", value("value", "", null, false));
        inner.put("startSymbol", "{");
        inner.put("endSymbol", "}");
        inner.put("valueSeparator", ",");
        inner.put("lastOne", true);
        // A null fixed value renders as an empty string.
        Map<String, Object> note = leaf("note", "\"", value("value", null, null, false));
        note.put("lastOne", true);
        inner.put("children", List.of(note));
        children.add(inner);
        // The root row hides its name, so the output begins with its opening brace.
        Map<String, Object> root = row("", value("value", "", null, false));
        root.put("hideName", true);
        root.put("startSymbol", "{");
        root.put("endSymbol", "}");
        root.put("valueSeparator", ",");
        root.put("children", children);
        node.getSourceData().add(root);

        List<CustomJsonRow> rows = node.getCustomJsonRowList();

        // Renders the first row with a null argument, which is why the refbill value comes out
        // empty.
        String json = rows.get(0).buildJsonString(null);
        assertEquals("{\"code\":\"A%201\",\"days\":3,\"state\":\"已审\",\"tags\":[\"a\",\"b,c\"],"
                + "\"owner\":\"\",\"detail\":{\"note\":\"\"}}", json);
        assertEquals(3, JSON.parseObject(json).getIntValue("days"));
        // rows are copies: changing one leaves the node's source as it was
        rows.get(0).setName("changed");
        // The first row still has the empty name from its source map.
        assertEquals("", node.getCustomJsonRowList().get(0).getName());
        // A null source gives an empty row list rather than an exception.
        node.setSourceData(null);
        assertTrue(node.getCustomJsonRowList().isEmpty());
    }

    @Test
    void targetFormCaptionIsTheFormNameOrTheDefaultText() {
        // Sets zh_CN before the lookup, and registers a type under "wf_leave" in
        // EntityMetadataCache, so that getTargetFormCaption finds its display name.
        RequestContext.get().setLang(Lang.zh_CN);
        BillEntityType type = NoCodeEntityTypeBuilder.builder("wf_leave", BillEntityType.class).addPKProp("id").build();
        type.setDisplayName(new LocaleString("请假单"));
        EntityMetadataCache.putDataEntityType(type);
        NoCodeWfNodeUpdateBill update = new NoCodeWfNodeUpdateBill();
        update.setTargetFormId("wf_leave");
        assertEquals("请假单", update.getTargetFormCaption());
        NoCodeWfNodeNewBill create = new NoCodeWfNodeNewBill();
        // A blank target form id falls back to the default caption.
        create.setTargetFormId(" ");
        assertEquals("关联表单", create.getTargetFormCaption());
    }

    /**
     * A leaf row: a name plus a value wrapped in the given quote on both sides; an empty quote
     * leaves the value bare, as with days.
     */
    private static Map<String, Object> leaf(String name, String quote, Map<String, Object> value) {
        Map<String, Object> row = row(name, value);
        row.put("valueLeftQuote", quote);
        row.put("valueRightQuote", quote);
        return row;
    }

    /**
     * Every row's name is wrapped in double quotes and followed by a colon.
     */
    private static Map<String, Object> row(String name, Map<String, Object> value) {
        Map<String, Object> row = new HashMap<>();
        row.put("leftQuote", "\"");
        row.put("name", name);
        row.put("rightQuote", "\"");
        row.put("separator", ":");
        row.put("value", value);
        return row;
    }

    /**
     * The type is "value" for fixed text or "var" for a variable. The config, with field type and
     * multi flag, is added only when a field type is given.
     */
    private static Map<String, Object> value(String type, String value, String fieldType, boolean multi) {
        Map<String, Object> v = new HashMap<>();
        v.put("type", type);
        v.put("value", value);
        if (fieldType != null) {
            v.put("config", Map.of("fieldType", fieldType, "multi", multi));
        }
        return v;
    }
}
