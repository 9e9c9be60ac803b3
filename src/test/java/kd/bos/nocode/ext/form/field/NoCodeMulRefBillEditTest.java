/*
 * Exercises the multi-reference editor against the shared fixture data: each test opens a fresh
 * view, calls one editor method, then reads what the editor sent to the client (via `fx.last()`,
 * `fx.lastName()` and `fx.message()`) or what it stored in the model. Results depend on the
 * current request user and on the function rights granted through `grant` and `NoCodePermHelper`.
 * They also depend on whether `fx.share()` has been called. `CUSTS` order fixes the data: index 0
 * Ann Lee, 1 Bob Stone, 2 Cid Lee, and index i from 3 up is "Item" numbered i-2.
 */
package kd.bos.nocode.ext.form.field;

import static kd.bos.nocode.ext.form.field.RefEditFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NoCodePermHelper;

/** The multi-reference editor NoCodeMulRefBillEdit, created by NoCodeMulRefBillField. */
class NoCodeMulRefBillEditTest {

    /**
     * Joins the primary keys at the given `CUSTS` indexes with commas, keeping the argument order.
     * For example, ids(2, 0) gives Cid Lee's id followed by Ann Lee's id, which is the form the
     * model stores for a multi-reference value.
     */
    private static String ids(int... indexes) {
        return Arrays.stream(indexes).mapToObj(i -> String.valueOf(CUSTS.get(i))).collect(Collectors.joining(","));
    }

    /**
     * The argument list is positional: slot 1 holds the search text and slot 3 holds the currently
     * selected ids. The other slots are null. The helper returns the "data" rows of the payload
     * the editor last sent.
     */
    private static List<List<Object>> lookUp(RefEditFixture fx, String key, String search, Object selected) {
        fx.<NoCodeMulRefBillEdit>editor(key).getLookUpList(Arrays.asList(null, search, null, selected));
        return (List<List<Object>>) fx.<Map<String, Object>>last().get("data");
    }

    /**
     * Rows may be lists, read by position (so key must be an Integer), or maps, read by key. One
     * cell is taken from each row, in row order.
     */
    private static List<Object> column(List<?> rows, Object key) {
        return rows.stream().map(r -> r instanceof List ? ((List<?>) r).get((int) key) : ((Map<?, ?>) r).get(key))
            .collect(Collectors.toList());
    }

    /**
     * The list payload's "data" may be a RestApiQueryResult or a plain map holding "rows". This
     * helper returns the rows in either case.
     */
    private static List<?> rows(RefEditFixture fx) {
        Object data = fx.<Map<String, Object>>last().get("data");
        return data instanceof RestApiQueryResult ? ((RestApiQueryResult) data).getRows() : (List<?>) ((Map<?, ?>) data).get("rows");
    }

    @Test
    void bindingValueGivesDisplayRowsMaskingHiddenFields() {
        RefEditFixture fx = open();
        NoCodeMulRefBillEdit edit = fx.editor("custs");
        fx.view.getModel().setValue("custs", ids(2, 0));
        // Hiding "phone" for the target form is why the third cell of each binding row is ""
        // instead of the number. The finally block restores an empty set so that later tests still
        // see phones.
        NoCodePermHelper.setNoViewFields(CUST, Set.of("phone"));
        try {
            // One Object[] is produced per stored id, in stored order (Cid before Ann here), each
            // laid out as id, name, phone.
            Object[] rows = (Object[]) edit.getBindingValue(null);
            assertArrayEquals(new Object[] {ids(2), "Cid Lee", ""}, (Object[]) rows[0]);
            assertArrayEquals(new Object[] {ids(0), "Ann Lee", ""}, (Object[]) rows[1]);
        } finally {
            NoCodePermHelper.setNoViewFields(CUST, Set.of());
        }
    }

    @Test
    void lookUpListPagesSearchesScopesAndDisablesAssociatedRows() {
        RefEditFixture fx = open();
        // User 71002 has no rights on the target form, so the lookup returns an empty list rather
        // than throwing.
        RequestContext.get().setUserId("71002");
        assertEquals(List.of(), lookUp(fx, "custs", "", null));
        grant(FuncPermItemEnum.view);
        RequestContext.get().setUserId(String.valueOf(USER));
        // Lookup rows are laid out as state cell, id, name, phone. Bob Stone, the one record
        // linked back to an order, comes first with a disabled state. The next row, Item 50 (index
        // 52), has an empty state. The page holds 52 rows and "next" is true.
        List<List<Object>> rows = lookUp(fx, "custs", "", new ArrayList<>(List.of(ids(1))));
        assertEquals(List.of("{\"_state_\":\"disabled\"}", ids(1), "Bob Stone", "555-0102"), rows.get(0));
        assertEquals(List.of("", ids(52), "Item 50", ""), rows.get(1));
        assertEquals(52, rows.size());
        assertEquals(true, fx.<Map<String, Object>>last().get("next"));
        // Bob Stone does not match "Lee" but still appears after the two matches because his id is
        // passed as selected.
        assertEquals(List.of("Cid Lee", "Ann Lee", "Bob Stone"), column(lookUp(fx, "custs", "Lee", ids(1)), 2));
        // the field's default selection scope (name like "Lee")
        assertEquals(List.of("Cid Lee", "Ann Lee"), column(lookUp(fx, "cust1", "", ""), 2));
        // Once the form is shared, the same lookup returns an empty list.
        fx.share();
        assertEquals(List.of(), lookUp(fx, "custs", "", null));

        // Rights on the org form are granted separately. A new fixture then reads the org field,
        // whose displayed properties are name and parent, so cells 2 and 3 give each org's name
        // and its parent's name. The root org's parent cell is "".
        NoCodePermHelper.grantFuncPerm(USER, "bos_adminorg", FuncPermItemEnum.view);
        List<List<Object>> orgs = lookUp(RefEditFixture.open(), "orgs", "", null);
        Map<Object, Object> parents = orgs.stream().collect(Collectors.toMap(r -> r.get(2), r -> r.get(3)));
        assertEquals("Head office", parents.get("Sales"));
        assertEquals("", parents.get("Head office"));
    }

    @Test
    void pickStoresTheIdsWithinTheFieldsCountRange() {
        RefEditFixture fx = open();
        NoCodeMulRefBillEdit edit = fx.editor("custs");
        // The client may send the ids wrapped in a nested list. Both picks are stored as one
        // comma-joined string.
        edit.setItemByIdFromClient(List.of(new ArrayList<>(List.of(ids(0), ids(1)))));
        assertEquals(ids(0, 1), fx.view.getModel().getValue("custs"));
        // Three ids exceed the field's range of 1 to 2. The editor sends a notification (the
        // second-last action) and then a resetValue action, and the model keeps the previous two
        // ids.
        edit.setItemByIdFromClient(List.of(ids(0, 1, 2)));
        Map<?, ?> note = (Map<?, ?>) fx.actions().get(fx.actions().size() - 2).get("p");
        assertEquals("“custs”选择数量不能小于1，不能大于2", note.get("content"));
        assertEquals("resetValue", fx.lastName());
        assertEquals(ids(0, 1), fx.view.getModel().getValue("custs"));
        // A blank id clears the value to null rather than storing "".
        edit.setItemByIdFromClient(List.of(""));
        assertNull(fx.view.getModel().getValue("custs"));
    }

    @Test
    void postBackResolvesListsSelectAllAndAllExceptToRealIds() {
        RefEditFixture fx = open();
        NoCodeMulRefBillEdit edit = fx.editor("custs");
        // A plain list of ids is stored in the order given.
        edit.postBack(List.of(ids(2), ids(0)), 0, -1);
        assertEquals(ids(2, 0), fx.view.getModel().getValue("custs"));
        Map<String, Object> all = new HashMap<>();
        // "v" carries the exclusion condition and slot 2 of "f" carries the search text. Lee
        // records other than Ann therefore resolve to Cid alone.
        all.put("v", "ID NOT IN (" + ids(0) + ")");
        all.put("f", Arrays.asList(null, null, "Lee", null, null));
        edit.postBack(all, 0, -1);
        assertEquals(ids(2), fx.view.getModel().getValue("custs"));
        // A bare condition string is resolved as a query: excluding the first three records and
        // matching 'Item 0%' leaves Items 01 to 09, which are indexes 3 to 11.
        edit.postBack("ID NOT IN (" + ids(0, 1, 2) + ") AND name LIKE 'Item 0%'", 0, -1);
        assertEquals(ids(3, 4, 5, 6, 7, 8, 9, 10, 11), fx.view.getModel().getValue("custs"));
        // Excluding both Ann and Cid leaves no Lee record, so the value becomes null.
        all.put("v", "ID NOT IN (" + ids(0, 2) + ")");
        edit.postBack(all, 0, -1);
        assertNull(fx.view.getModel().getValue("custs"));
        // With the search slot cleared, a filter condition in slot 3 selects only Ann or Cid. Both
        // are still excluded, so the value stays null.
        all.put("f", Arrays.asList(null, null, null, "name EQ 'Ann Lee' OR name EQ 'Cid Lee'", null));
        edit.postBack(all, 0, -1);
        assertNull(fx.view.getModel().getValue("custs"));
    }

    @Test
    void listModeQueriesOnePageWithTitlesStatesAndColumns() {
        RefEditFixture fx = open();
        grant(FuncPermItemEnum.view);
        NoCodeMulRefBillEdit edit = fx.editor("custs");
        // The trailing map asks for list mode restricted to the listed keys. Titles are built as
        // name|phone, and only Bob's row gets the "disabled" state.
        edit.getListQuery(Arrays.asList(5, 1, null, null, null, Map.of("showType", "list", "pks", List.of(CUSTS.get(0), CUSTS.get(1)))));
        assertEquals("setListQuery", fx.lastName());
        assertEquals(List.of("Ann Lee|555-0101", "Bob Stone|555-0102"), column(rows(fx), "_title_"));
        assertEquals(Arrays.asList(null, "disabled"), column(rows(fx), "_state_"));
        // a client filter with "or" stays inside the listed keys and the field's scope (name like "Lee")
        String bobOrCid = "name EQ 'Bob Stone' OR name EQ 'Cid Lee'";
        // Bob is not among the listed keys, so the "or" filter yields only Cid.
        edit.getListQuery(Arrays.asList(5, 1, null, bobOrCid, null, Map.of("showType", "list", "pks", List.of(CUSTS.get(0), CUSTS.get(2)))));
        assertEquals(List.of("Cid Lee|555-0103"), column(rows(fx), "_title_"));
        // Without listed keys, the "cust1" field's scope still drops Bob.
        fx.<NoCodeMulRefBillEdit>editor("cust1").getListQuery(Arrays.asList(5, 1, null, bobOrCid, null));
        assertEquals(List.of("Cid Lee|555-0103"), column(rows(fx), "_title_"));
        // Slot 2 holds an ID IN condition. Each returned row carries only the id and the title.
        edit.getSelectedDisp(Arrays.asList(null, null, "ID IN (" + ids(0, 2) + ")"));
        assertEquals("setSelectedDisp", fx.lastName());
        assertEquals(List.of(Map.of("id", CUSTS.get(0), "_title_", "Ann Lee|555-0101"),
            Map.of("id", CUSTS.get(2), "_title_", "Cid Lee|555-0103")), rows(fx));
        // The value is set to Bob first so that the config's "selected" entry shows his row as id,
        // name, phone.
        fx.view.getModel().setValue("custs", ids(1));
        edit.getListConfig(List.of(Map.of("showType", "list")));
        assertEquals("setListConfig", fx.lastName());
        assertEquals(List.of("id", "name", "phone"), column(rows(fx), "key").subList(0, 3));
        assertArrayEquals(new Object[] {ids(1), "Bob Stone", "555-0102"},
            (Object[]) ((Object[]) fx.<Map<String, Object>>last().get("selected"))[0]);
    }

    @Test
    void showInfoAddNewRefAndEditInfoGiveCardsOrNestedBills() {
        RefEditFixture fx = open();
        grant(FuncPermItemEnum.view, FuncPermItemEnum.input, FuncPermItemEnum.edit);
        // An org target answers with an org card rather than opening a form. The card carries the
        // parent's name.
        fx.<NoCodeMulRefBillEdit>editor("orgs").showInfo(List.of(sales));
        assertEquals("showOrgInfo", fx.lastName());
        assertEquals("Head office", fx.<List<Map<String, Object>>>last().get(0).get("parentname"));
        NoCodeMulRefBillEdit edit = fx.editor("custs");
        edit.showInfo(List.of(CUSTS.get(0)));
        assertEquals(OperationStatus.VIEW, fx.<FormShowParameter>last().getStatus());
        // The arguments are the property and the control key. The given "grid1" is passed through
        // as controlKey, and the target form is opened in add-new status.
        edit.addNewRef(List.of("name", "grid1"));
        FormShowParameter p = fx.last();
        assertEquals(List.of(OperationStatus.ADDNEW, CUST, "grid1"),
            List.of(p.getStatus(), p.getCustomParams().get("targetFormId"), p.getCustomParams().get("controlKey")));
        // Without a grid key, controlKey is the field's own key. The primary key is passed as the
        // joined-string form of the id.
        edit.editInfo(List.of(CUSTS.get(1), "name"));
        p = fx.last();
        assertEquals(List.of(OperationStatus.EDIT, ids(1), "custs"),
            List.of(p.getStatus(), p.getCustomParams().get("pkId"), p.getCustomParams().get("controlKey")));
        // Editing is refused for the org target with a notification instead of a form.
        fx.<NoCodeMulRefBillEdit>editor("orgs").editInfo(List.of(sales, "name"));
        assertEquals("该表单暂不支持编辑", fx.message());
        fx.share();
        // The same add-new call that succeeded before sharing is refused once the form is shared.
        edit.addNewRef(List.of("name"));
        assertEquals("分享时不可新增", fx.message());
    }

    @Test
    void filterAndListCallsRefuseMissingArguments() {
        NoCodeMulRefBillEdit edit = open().editor("custs");
        // The filter calls throw KDBizException on a blank or null field name, while listConfig
        // and query throw RestApiException on an empty argument list.
        assertThrows(KDBizException.class, () -> edit.getFilterItemLook(Arrays.asList("", null)));
        assertThrows(KDBizException.class, () -> edit.getHeadFieldFilterItem(Arrays.asList(null, null)));
        assertThrows(RestApiException.class, () -> edit.listConfig(List.of()));
        assertThrows(RestApiException.class, () -> edit.query(List.of()));
    }

    @Test
    void checkNullExceptionRefusesAnUnconfiguredField() {
        RefEditFixture fx = open();
        // "mnone" has no target form, so the check throws with a message naming the field. "custs"
        // passes silently.
        KDBizException e = assertThrows(KDBizException.class, () -> fx.<NoCodeMulRefBillEdit>editor("mnone").checkNullException());
        assertEquals("“mnone”关联的“关联其他表单”不能为空", e.getMessage());
        fx.<NoCodeMulRefBillEdit>editor("custs").checkNullException();
    }
}
