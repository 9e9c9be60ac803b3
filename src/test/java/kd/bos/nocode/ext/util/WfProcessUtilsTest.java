/*
 * Tests WfProcessUtils in six areas. They cover the status maps for list and approval views, the
 * column config for each task type, and lock status read back from saved bills. They also cover
 * the parent-node walk through gateway parents, the special combo and string helpers, and a
 * process end event that is refused by the licence check. Every test runs as user 7 in zh_CN. The
 * approval, node, tempForm and tempRows helpers build the inputs and read back the stored results.
 */
package kd.bos.nocode.ext.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.constant.WfProcessStatusEnum;
import kd.bos.nocode.ext.constant.WfTaskTypeEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeApiInvoke;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.restapi.api.model.ApprovalRecord;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Process status, task lists, lock, parents and helpers; the process end. */
class WfProcessUtilsTest {

    /**
     * The no-outgoing-sequence error sits inside other text here, so the cases that use it check
     * that a message merely containing it turns an exception end into a normal end.
     */
    private static final String NO_SEQUENCE = "x " + WfProcessUtils.BOS_WF_RUNTIME_NO_OUTGOING_SEQUENCE_ERROR + " y";

    /**
     * Runs before each test. User id 7 shows up in the expected licence log message, and zh_CN
     * makes every expected description Chinese.
     */
    @BeforeEach
    void context() {
        RequestContext.get().setUserId("7");
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    void processStatusForListAndApproval() {
        // With the running flag true, the description is the 进行中： prefix followed by the current
        // node name. With a null node name, only the prefix is left.
        Map<String, Object> running = WfProcessUtils.getProcessStatusForList(null, "audit1", "部门审批", true, null);
        assertEquals("audit1", running.get("handleState"));
        assertEquals("进行中：部门审批", running.get("handleStateDesc"));
        assertEquals("进行中：", WfProcessUtils.getProcessStatusForList(null, "a", null, true, null).get("handleStateDesc"));
        // Each row holds a status code, an error message, the expected handleState and the
        // expected description. Code 110 with any other error gives exception_terminate, but with
        // NO_SEQUENCE it gives done, and the unknown code 99 falls back to running.
        String[][] list = {{"10", null, "done", "已完成"}, {"20", null, "withdraw", "已撤回"}, {"30", null, "terminate", "已终止"},
            {"110", "boom", "exception_terminate", "异常终止"}, {"110", NO_SEQUENCE, "done", "已完成"}, {"99", null, "running", "进行中"}};
        for (String[] c : list) {
            Map<String, Object> r = WfProcessUtils.getProcessStatusForList(c[0], "a", "n", false, c[1]);
            // The status code is the assertion message, so a failure names the row that broke.
            assertEquals(c[2], r.get("handleState"), c[0]);
            assertEquals(c[3], r.get("handleStateDesc"), c[0]);
        }
        // Only this call passes running as true. Every other approval case passes false together
        // with an ApprovalRecord.
        assertEquals("running", WfProcessUtils.getProcessStatusForApproval(WfProcessStatusEnum.NORMAL, true, null).get("handleState"));
        assertEquals("end", approval(WfProcessStatusEnum.NORMAL, null));
        assertEquals("terminate", approval(WfProcessStatusEnum.AUDIT_ABORT, null));
        assertEquals("withdraw", approval(WfProcessStatusEnum.SUBMIT_WITHDRAW, null));
        assertEquals("exception_terminate", approval(WfProcessStatusEnum.EXCEPTION_TERMINATE, null));
        // This matches list row 110: the no-outgoing-sequence error turns EXCEPTION_TERMINATE into
        // end.
        assertEquals("end", approval(WfProcessStatusEnum.EXCEPTION_TERMINATE, NO_SEQUENCE));
        assertEquals("已结束", WfProcessUtils.getProcessStatusForApproval(WfProcessStatusEnum.NORMAL, false, null).get("handleStateDesc"));
    }

    @Test
    void taskListConfigOfEveryTaskType() {
        // Every WfTaskTypeEnum value must yield exactly one row that echoes the type and has a
        // non-empty column list in which each column has a key and a name.
        for (WfTaskTypeEnum type : WfTaskTypeEnum.values()) {
            List<Map<String, Object>> rows = WfProcessUtils.getTaskListConfig(type);
            assertEquals(1, rows.size());
            assertEquals(type.toString(), rows.get(0).get("taskType"));
            List<?> columns = (List<?>) rows.get(0).get("columns");
            assertFalse(columns.isEmpty(), type.toString());
            assertTrue(columns.stream().allMatch(c -> ((Map<?, ?>) c).get("key") != null && ((Map<?, ?>) c).get("name") != null));
        }
    }

    @Test
    void lockStatusOfSavedBill() {
        // A bill type with only a PK and a text lock field. A bill storing "1" is expected to read
        // LOCK and one storing "0" to read UNLOCK.
        BillEntityType type = NoCodeEntityTypeBuilder.builder("wf_lockbill", BillEntityType.class)
            .addPKProp("id").addText(WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY).build();
        DynamicObject locked = type.createInstance();
        locked.set(WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY, "1");
        DynamicObject open = type.createInstance();
        open.set(WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY, "0");
        SaveServiceHelper.save(new DynamicObject[] {locked, open});
        assertEquals(WfConsts.WfLockStatusEnum.LOCK, WfProcessUtils.getWfLockStatus("wf_lockbill", locked.getPkValue()));
        assertEquals(WfConsts.WfLockStatusEnum.UNLOCK, WfProcessUtils.getWfLockStatus("wf_lockbill", open.getPkValue()));
        // An unsaved id, a blank entity name and a null PK all come back as UNLOCK rather than
        // failing.
        assertEquals(WfConsts.WfLockStatusEnum.UNLOCK, WfProcessUtils.getWfLockStatus("wf_lockbill", 1L));
        assertEquals(WfConsts.WfLockStatusEnum.UNLOCK, WfProcessUtils.getWfLockStatus(" ", locked.getPkValue()));
        assertEquals(WfConsts.WfLockStatusEnum.UNLOCK, WfProcessUtils.getWfLockStatus("wf_lockbill", null));
    }

    @Test
    void parentNodesThroughParentsAndGatewayParents() {
        // Graph: start under proc, audit under start, left and right under audit, gateway gw under
        // left with extra parent right, and end under gw.
        List<NoCodeWfNode> nodes = new ArrayList<>();
        nodes.add(node(new NoCodeWfNode(), "start", "proc"));
        nodes.add(node(new NoCodeWfNode(), "audit", "start"));
        nodes.add(node(new NoCodeWfNode(), "left", "audit"));
        nodes.add(node(new NoCodeWfNode(), "right", "audit"));
        NoCodeWfNodeGateway gateway = node(new NoCodeWfNodeGateway(), "gw", "left");
        gateway.setParentIds("right");
        nodes.add(gateway);
        nodes.add(node(new NoCodeWfNode(), "end", "gw"));
        // From end, the walk returns gw first and then reaches right through the gateway's
        // parentIds. It goes on up to start, and the stop id proc itself is not in the result.
        List<String> parents = WfProcessUtils.getParentNodes("end", "proc", nodes);
        assertEquals(new HashSet<>(Arrays.asList("gw", "left", "right", "audit", "start")), new HashSet<>(parents));
        assertEquals("gw", parents.get(0));
        assertEquals(Set.of("start"), new HashSet<>(WfProcessUtils.getParentNodes("audit", "proc", nodes)));
        // With start as the stop id, the walk from left stops after audit, so the stop node is
        // excluded.
        assertEquals(List.of("audit"), WfProcessUtils.getParentNodes("left", "start", nodes));
        assertTrue(WfProcessUtils.getParentNodes("start", "start", nodes).isEmpty());
    }

    @Test
    void specialCombosAndSmallHelpers() {
        // Each @@…@@ token is replaced wherever it occurs, including the repeated @@Consent@@.
        assertEquals("有数据 / 无数据 / 同意 / 终止 / 同意",
            WfProcessUtils.replaceWfSpecialCombo("@@HasData@@ / @@NonData@@ / @@Consent@@ / @@Terminate@@ / @@Consent@@"));
        // With the encode flag set, only the replaced text is percent-encoded; the trailing =1
        // stays as it is.
        assertEquals("%E5%90%8C%E6%84%8F=1", WfProcessUtils.replaceWfSpecialCombo("@@Consent@@=1", true));
        assertEquals("%E6%97%A0%E6%95%B0%E6%8D%AE", WfProcessUtils.getWfSpecialComboEncodeName("@@NonData@@"));
        // A token that is not the whole input is returned untouched by the encode-name helper.
        assertEquals("x@@NonData@@", WfProcessUtils.getWfSpecialComboEncodeName("x@@NonData@@"));
        assertEquals("审批任务", WfProcessUtils.getToHandleTaskTypeDesc("audittask"));
        assertEquals("录入任务", WfProcessUtils.getToHandleTaskTypeDesc(null));
        // The NoCodeUserTask_ prefix marks a user input node, while AuditTask_ does not.
        assertTrue(WfProcessUtils.isUserInputNode("NoCodeUserTask_12"));
        assertFalse(WfProcessUtils.isUserInputNode("AuditTask_12"));
        // Everything from the first @@ onward is dropped, so amount@@2@@x gives amount; input
        // without @@ and null pass through.
        assertEquals("amount", WfProcessUtils.removeVarSuffix("amount@@2@@x"));
        assertEquals("amount", WfProcessUtils.removeVarSuffix("amount"));
        assertNull(WfProcessUtils.removeVarSuffix(null));
        NoCodeWfNodeApiInvoke api = new NoCodeWfNodeApiInvoke();
        // The auth mode counts only while apiMode is "auth". After switching to "none", a
        // basicAuth setting no longer qualifies.
        api.setApiMode("auth");
        api.setAuthMode("oauth2");
        assertTrue(WfProcessUtils.isOAuth2Node(api));
        assertFalse(WfProcessUtils.isBasicAuthNode(api));
        api.setAuthMode("basicAuth");
        assertTrue(WfProcessUtils.isBasicAuthNode(api));
        api.setApiMode("none");
        assertFalse(WfProcessUtils.isBasicAuthNode(api));
    }

    @Test
    void processEndEventIsStoppedByTheLicenceCheck() {
        // an id beyond int range reads back as a Long, so only the licence refusal keeps the forms
        long procInstId = 9_000_000_001L;
        // Stores form metadata and a bos_nocode_tmpform row tied to this instance id, so the test
        // can see whether the end event removed them.
        tempForm(procInstId, "wf_tmp_end");
        List<String> logged = new ArrayList<>();
        // A java.util.logging handler on the WfProcessUtils logger collects messages so the
        // refusal text can be asserted exactly.
        Logger jul = Logger.getLogger(WfProcessUtils.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        jul.addHandler(handler);
        try {
            // The event body is a JSON array of objects keyed by processInstanceId. The handler is
            // removed in finally so it cannot catch later tests' logs.
            WfProcessUtils.handleProcessEndEvent(new KDBizEvent(1L, "[{\"processInstanceId\":" + procInstId + "}]"));
        } finally {
            jul.removeHandler(handler);
        }
        // Only the licence message is logged, and both the temp row and the form metadata remain
        // afterwards.
        assertEquals(List.of("There is no NoCode License Group, userId = 7."), logged);
        assertEquals(1, tempRows(procInstId).length);
        assertNotNull(MetadataDao.readMeta("wf_tmp_end", MetaCategory.Form));
    }

    /**
     * Wraps the error in an ApprovalRecord and asks for a non-running status, so only the status
     * enum and the error decide handleState.
     */
    private static String approval(WfProcessStatusEnum status, String error) {
        ApprovalRecord end = new ApprovalRecord();
        end.setErrorMessage(error);
        return (String) WfProcessUtils.getProcessStatusForApproval(status, false, end).get("handleState");
    }

    /**
     * Generic so that a gateway keeps its type and can take setParentIds after being wired.
     */
    private static <T extends NoCodeWfNode> T node(T node, String id, String parentId) {
        node.setId(id);
        node.setParentId(parentId);
        return node;
    }

    /**
     * Entity type for bos_nocode_tmpform rows, which tempForm writes and tempRows queries by
     * procInstId.
     */
    private static final MainEntityType TMP_FORM = NoCodeEntityTypeBuilder.builder("bos_nocode_tmpform", MainEntityType.class)
        .addPKProp("id").addLong("procInstId").addText("entityNumber").build();

    /** A temporary form of a process: its designer metadata and its bos_nocode_tmpform row. */
    private static void tempForm(long procInstId, String number) {
        FormMetadata form = new FormMetadata();
        form.setId(number);
        form.setKey(number);
        // The form uses the given number as both id and key, which is what readMeta looks it up by
        // later.
        new MetadataWriter("NoCodeModel").save(false, new AbstractMetadata[] {form});
        DynamicObject row = TMP_FORM.createInstance();
        row.set("procInstId", procInstId);
        row.set("entityNumber", number);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /**
     * Loads only entityNumber for rows whose procInstId matches.
     */
    private static DynamicObject[] tempRows(long procInstId) {
        return BusinessDataServiceHelper.load("bos_nocode_tmpform", "entityNumber",
            new QFilter[] {new QFilter("procInstId", "=", procInstId)});
    }
}
