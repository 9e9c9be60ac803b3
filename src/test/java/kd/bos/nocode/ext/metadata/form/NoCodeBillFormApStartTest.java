/*
 * Checks that a no-code bill form's root control wraps its child field controls in a single grid
 * panel. The panel is captioned with the form name and sized by the form's column span, and it
 * skips biz buttons and elements parented elsewhere. Also checks that the default setting and
 * system-setting JSON parse into the expected categories and flags. Elements are registered in a
 * FormMetadata item list and linked to each other through parent ids.
 */
package kd.bos.nocode.ext.metadata.form;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.*;
import java.util.*;
import java.util.stream.*;
import kd.bos.dataentity.entity.*;
import kd.bos.metadata.*;
import kd.bos.metadata.form.*;
import kd.bos.nocode.ext.metadata.form.control.*;
import kd.bos.nocode.ext.util.*;
import org.junit.jupiter.api.*;

/** The form control of a no-code bill and its default settings. */
class NoCodeBillFormApStartTest {

    /**
     * Gives the element the same id and key, a name built from the id, and links it to its parent
     * by id; the root is given a null parent id.
     */
    static <T extends AbstractElement> T el(T e, String id, String parentId) {
        e.setId(id);
        e.setKey(id);
        e.setName(new LocaleString(id));
        e.setParentId(parentId);
        return e;
    }

    @Test
    @SuppressWarnings("unchecked")
    void createControlPutsFieldsIntoOneGridPanelWithoutBizButtons() {
        // The root element; its column span of 3 must reach the grid panel.
        NoCodeBillFormAp formAp = el(new NoCodeBillFormAp(), "root", null);
        formAp.setColumnSpan(3);
        FormMetadata form = new FormMetadata();
        form.setName(new LocaleString("Orders"));
        List<ControlAp<?>> items = new ArrayList<>();
        items.add(formAp);
        items.add(el(new NoCodeFieldAp(), "title", "root"));
        // A biz button under the root; it must not appear among the grid items.
        items.add(el(new NoCodeBizButtonAp(), "approve", "root"));
        items.add(el(new NoCodeFieldAp(), "amount", "root"));
        // Parented to an id that no element has, so it is left out of the grid.
        items.add(el(new NoCodeFieldAp(), "elsewhere", "other"));
        form.setItems(items);

        Map<String, Object> control = form.getRootAp().createControl();
        assertEquals("nocodebill", control.get("type"));
        List<Map<String, Object>> top = (List<Map<String, Object>>) control.get("items");
        assertEquals(1, top.size());
        Map<String, Object> grid = top.get(0);
        assertEquals("gridpanel", grid.get("type"));
        assertEquals("Orders", ((LocaleString) grid.get("caption")).getLocaleValue());
        assertEquals(3, grid.get("columnSpan"));
        List<Map<String, Object>> fields = (List<Map<String, Object>>) grid.get("items");
        // Order follows the item list: title then amount, with approve and elsewhere dropped.
        assertEquals(List.of("title", "amount"), fields.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        // A second createControl call yields a grid id different from the first, so the panel id
        // is produced anew on each call.
        assertNotEquals(grid.get("id"), ((List<Map<String, Object>>) formAp.createControl().get("items")).get(0).get("id"));
    }

    @Test
    void defaultSettingsParseAndGiveTheSystemFlags() {
        NoCodeBillFormAp formAp = new NoCodeBillFormAp();
        JSONObject setting = JSON.parseObject(formAp.getSetting());
        // The default setting has exactly two top-level keys, and Categories is enabled with six
        // items.
        assertEquals(2, setting.size());
        JSONObject categories = setting.getJSONObject("Categories");
        assertTrue(categories.getBoolean("value"));
        assertEquals(6, categories.getJSONObject("items").size());
        assertEquals("属性栏（右侧）", setting.getJSONObject("Property").getString("title"));

        Map<String, Object> sys = JSON.parseObject(formAp.getSysSetting());
        // Under the default system setting, record info is on and bill numbering is off.
        assertTrue(FormMetadataUtils.enableRecordInfo(sys));
        assertFalse(FormMetadataUtils.enableBillNo(sys));
        // With only the bill-number flag present, bill number reads true and record info reads
        // false, so an absent record-info key counts as off; a null map counts as bill numbering
        // off.
        formAp.setSysSetting("{\"System_CategoryBillNo\": true}");
        sys = JSON.parseObject(formAp.getSysSetting());
        assertTrue(FormMetadataUtils.enableBillNo(sys));
        assertFalse(FormMetadataUtils.enableRecordInfo(sys));
        assertFalse(FormMetadataUtils.enableBillNo(null));
    }
}
