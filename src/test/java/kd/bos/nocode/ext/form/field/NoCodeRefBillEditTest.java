/*
 * Exercises the single-reference editor on the fixture's "cust", "usr", "org", "none" and "gone"
 * fields. Each test opens a fresh view, calls one editor method, then checks the last client
 * action, the notification text or the model value. Permission cases switch the request user to
 * 71002, who has no grants, or call `fx.share()`.
 */
package kd.bos.nocode.ext.form.field;

import static kd.bos.nocode.ext.form.field.RefEditFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.ShowColumnInfo;

/** The single-reference editor NoCodeRefBillEdit, created by NoCodeRefBillField. */
class NoCodeRefBillEditTest {

    /**
     * A phone filter that uses the same compare type as the fixture's name scope. Three records
     * (Ann, Bob, Cid) have phones containing 555.
     */
    private static final List<Map<String, Object>> LIKE_555 =
        List.of(Map.of("fieldName", "phone", "compareType", "1401", "value", "555"));

    /**
     * Reads one positional cell from each list row of a lookup payload.
     */
    private static List<Object> names(Map<String, Object> data, int column) {
        return ((List<List<Object>>) data.get("data")).stream().map(r -> r.get(column)).collect(Collectors.toList());
    }

    /**
     * Reads one keyed value from each row under the payload's data.rows map.
     */
    private static List<Object> rows(Map<String, Object> result, String key) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("rows");
        return rows.stream().map(r -> r.get(key)).collect(Collectors.toList());
    }

    @Test
    void lookUpListSearchesTheTargetRecordsFiftyAPageKeepingTheSelectedOne() {
        RefEditFixture fx = open();
        NoCodeRefBillEdit edit = fx.editor("cust");
        // The selected record, Item 50 at index 52, is placed first and Ann follows. The page is
        // capped at 50 rows with "next" true.
        edit.getLookUpList(Arrays.asList(null, "", null, String.valueOf(CUSTS.get(52))));
        Map<String, Object> data = fx.last();
        assertEquals("setLookUpListValue", fx.lastName());
        assertEquals(List.of("id", "name", "phone"),
            ((List<ShowColumnInfo>) data.get("columns")).stream().map(ShowColumnInfo::getKey).collect(Collectors.toList()));
        assertEquals(50, names(data, 2).size());
        assertEquals(List.of("Item 50", "Ann Lee"), names(data, 2).subList(0, 2));
        assertEquals(true, data.get("next"));

        // The padded search " Lee " still matches both Lee records. An empty selected list adds no
        // row, and "next" is false because the result fits on one page.
        edit.getLookUpList(Arrays.asList(null, " Lee ", null, List.of()));
        assertEquals(List.of("Ann Lee", "Cid Lee"), names(fx.last(), 2));
        assertEquals(false, fx.<Map<String, Object>>last().get("next"));
    }

    @Test
    void pickSetsTheReferenceBlankClearsItAndBadArgumentsThrow() {
        RefEditFixture fx = open();
        NoCodeRefBillEdit edit = fx.editor("cust");
        // The model holds the loaded record, not the id string.
        edit.setItemByIdFromClient(List.of(new ArrayList<>(List.of(String.valueOf(CUSTS.get(1))))));
        assertEquals("Bob Stone", ((DynamicObject) fx.view.getModel().getValue("cust")).getString("name"));
        // A blank pick clears the value and sets the view's return data to a list holding "".
        edit.setItemByIdFromClient(List.of(""));
        assertNull(fx.view.getModel().getValue("cust"));
        assertEquals(List.of(""), fx.view.getReturnData());
        // Ids are parsed as numbers, so a non-numeric id throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> edit.setItemByIdFromClient(List.of("Bob")));
    }

    @Test
    void listPageQueriesTheTargetFormWithTitles() {
        RefEditFixture fx = open();
        grant(FuncPermItemEnum.view);
        NoCodeRefBillEdit edit = fx.editor("cust");
        // The slots are page size 2, page 2, no search, filters, and order "name desc". The three
        // 555 records sorted descending are Cid, Bob, Ann, so page 2 holds only Ann, with a total
        // of 3.
        edit.getListQuery(Arrays.asList(2, 2, null, LIKE_555, "name desc"));
        Map<String, Object> result = fx.last();
        assertEquals("setListQuery", fx.lastName());
        assertEquals(List.of("Ann Lee|555-0101"), rows(result, "_title_"));
        assertEquals(2, ((Map<String, Object>) result.get("data")).get("pageNo"));
        assertEquals(3, ((Number) ((Map<String, Object>) result.get("data")).get("totalCount")).intValue());

        // the page number is read without a page size, and a page size alone gives page 1
        edit.getListQuery(Arrays.asList(null, "3", "Item", null, null));
        // The "Item" search matches Items 01 to 50. Page 3 starting at Item 41 means 20 rows a
        // page ((3-1)*20+1 = 41), so the page ends with Item 50 as its tenth row.
        assertEquals(List.of("Item 41", "Item 50"), Arrays.asList(rows(fx.last(), "name").get(0), rows(fx.last(), "name").get(9)));
        // A page size of 5 with no page number gives page 1, which holds the two Lee records.
        edit.getListQuery(Arrays.asList(5, null, "Lee", null, null));
        assertEquals(List.of("Ann Lee", "Cid Lee"), rows(fx.last(), "name"));

        edit.getSelectedDisp(Arrays.asList(10, null, "ID IN (" + CUSTS.get(0) + "," + CUSTS.get(2) + ")"));
        assertEquals("setSelectedDisp", fx.lastName());
        assertEquals(List.of("Ann Lee|555-0101", "Cid Lee|555-0103"), rows(fx.last(), "_title_"));
        // Selected-display rows carry a title but no "name" value.
        assertEquals(Arrays.asList(null, null), rows(fx.last(), "name"));
    }

    @Test
    void listPageIsRefusedWithoutViewPermissionOrWhenSharedUnpublished() {
        RefEditFixture fx = open();
        // User 71002 holds no grants, so the list query is refused with a notification.
        RequestContext.get().setUserId("71002");
        NoCodeRefBillEdit edit = fx.editor("cust");
        edit.getListQuery(Arrays.asList(null, null, null, null, null));
        assertEquals("无表单权限", fx.message());
        // Sharing does not lift the refusal, and the selected-display call is refused the same
        // way.
        fx.share();
        edit.getListQuery(Arrays.asList(null, null, null, null, null));
        assertEquals("无表单权限", fx.message());
        edit.getSelectedDisp(Arrays.asList(null, null, null));
        assertEquals("无表单权限", fx.message());
    }

    @Test
    void showInfoGivesUserCardOrgCardOrOpensTheBill() {
        RefEditFixture fx = open();
        grant(FuncPermItemEnum.view);
        // A user target answers with a user card whose first entry is the user's data.
        fx.<NoCodeRefBillEdit>editor("usr").showInfo(List.of(amy));
        assertEquals("showUserInfo", fx.lastName());
        assertEquals("Amy", fx.<List<Map<String, Object>>>last().get(0).get("name"));

        fx.<NoCodeRefBillEdit>editor("org").showInfo(List.of(sales));
        Map<String, Object> card = fx.<List<Map<String, Object>>>last().get(0);
        assertEquals("showOrgInfo", fx.lastName());
        assertEquals(List.of("RFX01", "Sales", "Head office"), List.of(card.get("number"), card.get("name"), card.get("parentname")));
        // The org card lists the org's users, including Old, whose enable flag the fixture sets to
        // false.
        assertEquals(List.of("Amy", "Old"), ((RestApiQueryResult) card.get("users")).getRows().stream()
            .map(r -> r.get("name")).collect(Collectors.toList()));

        // A bill target opens the nested bill form in view status, passing the target form and the
        // id as a string.
        fx.<NoCodeRefBillEdit>editor("cust").showInfo(List.of(CUSTS.get(0)));
        FormShowParameter p = fx.last();
        assertEquals(List.of("bos_nocode_bill_nested2", OperationStatus.VIEW, CUST, String.valueOf(CUSTS.get(0))),
            List.of(p.getFormId(), p.getStatus(), p.getCustomParams().get("targetFormId"), p.getCustomParams().get("pkId")));

        fx.share();
        // After sharing, the user card is refused with a notification.
        fx.<NoCodeRefBillEdit>editor("usr").showInfo(List.of(amy));
        assertEquals("该表单暂不支持查看详情", fx.message());
    }

    @Test
    void addNewRefAndEditInfoOpenTheNestedBillOrRefuse() {
        RefEditFixture fx = open();
        grant(FuncPermItemEnum.input, FuncPermItemEnum.edit);
        NoCodeRefBillEdit edit = fx.editor("cust");
        // The argument becomes saveCallbackProps, and controlKey is the field's own key.
        edit.addNewRef(List.of("name"));
        FormShowParameter p = fx.last();
        assertEquals(List.of(OperationStatus.ADDNEW, CUST, "name", "cust"), List.of(p.getStatus(), p.getCustomParams()
            .get("targetFormId"), p.getCustomParams().get("saveCallbackProps"), p.getCustomParams().get("controlKey")));
        // Editing opens the nested bill with nestedType "editF7".
        edit.editInfo(List.of(CUSTS.get(2), "phone"));
        p = fx.last();
        assertEquals(List.of(OperationStatus.EDIT, String.valueOf(CUSTS.get(2)), "editF7"),
            List.of(p.getStatus(), p.getCustomParams().get("pkId"), p.getCustomParams().get("nestedType")));

        // Each failure has its own notification: no target form, a target form missing from the
        // cache, and a user target that cannot add new records.
        fx.<NoCodeRefBillEdit>editor("none").addNewRef(List.of("name"));
        assertEquals("当前字段关联表单属性已被清空，请重新配置", fx.message());
        fx.<NoCodeRefBillEdit>editor("gone").addNewRef(List.of("name"));
        assertEquals("表单不存在，可能已经被删除", fx.message());
        fx.<NoCodeRefBillEdit>editor("usr").addNewRef(List.of("name"));
        assertEquals("该表单暂时无法新增", fx.message());
        // Once shared, both adding and editing are refused.
        fx.share();
        edit.addNewRef(List.of("name"));
        assertEquals("分享时不可新增", fx.message());
        edit.editInfo(List.of(CUSTS.get(2), "phone"));
        assertEquals("分享时不可编辑", fx.message());
        // User 71002 without rights is refused as well.
        RequestContext.get().setUserId("71002");
        edit.addNewRef(List.of("name"));
        assertEquals("权限不足", fx.message());
    }

    @Test
    void listConfigMarksTheSelectedRowAndFilterItemsNeedAField() {
        RefEditFixture fx = open();
        NoCodeRefBillEdit edit = fx.editor("cust");
        // Picking Ann first makes the config's "selected" entry her row as id, name, phone.
        edit.setItemByIdFromClient(List.of(String.valueOf(CUSTS.get(0))));
        edit.getListConfig(List.of());
        Map<String, Object> config = fx.last();
        assertArrayEquals(new Object[] {String.valueOf(CUSTS.get(0)), "Ann Lee", "555-0101"},
            (Object[]) ((Object[]) config.get("selected"))[0]);
        // A field name of only spaces is refused just like a null one.
        assertThrows(KDBizException.class, () -> edit.getFilterItemLook(Arrays.asList(" ", null)));
        assertThrows(KDBizException.class, () -> edit.getHeadFieldFilterItem(Arrays.asList(null, null)));
    }

    @Test
    void postBackJoinsTheIdsAndTheTargetTypeGivesTheSelectFields() {
        RefEditFixture fx = open();
        NoCodeRefBillEdit edit = fx.editor("cust");
        // postBack stores the record and also records the field key in the model context variable
        // "nocode_current_editable_fieldkey".
        edit.postBack(List.of(String.valueOf(CUSTS.get(2))), 0, -1);
        assertEquals("Cid Lee", ((DynamicObject) fx.view.getModel().getValue("cust")).getString("name"));
        assertEquals("cust", fx.view.getModel().getContextVariable("nocode_current_editable_fieldkey"));
        // The select fields are "id" followed by the field's displayed properties.
        assertEquals("id,name,phone", edit.getSelectFields());
        // No entity type is found for the "gone" target, so null is returned rather than an
        // exception.
        assertNull(fx.<NoCodeRefBillEdit>editor("gone").getMainEntityType());
    }
}
