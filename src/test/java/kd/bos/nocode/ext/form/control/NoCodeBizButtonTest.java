/*
 * Tests clicking the business button. Operation type "1" triggers a workflow process named by its
 * id, and operation type "2" opens an input form whose target may be a path resolved against the
 * current bill. Each test opens a bill with open(...), deploys processes or saves helper records,
 * clicks controls, and then checks the last notification text and the last ShowForm parameter the
 * view recorded. Hidden-field settings made through NoCodePermHelper decide whether a click is
 * refused.
 */
package kd.bos.nocode.ext.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.nocode.ext.form.NoCodeEditorForm;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeTextField;
import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;
import kd.bos.nocode.ext.testtools.NoCodeEntityTypeBuilder;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.ProcessModel;
import org.junit.jupiter.api.Test;

class NoCodeBizButtonTest {

    private static NoCodeBizButtonAp button(String key, String operationType) {
        NoCodeBizButtonAp ap = new NoCodeBizButtonAp();
        ap.setId(key);
        ap.setKey(key);
        ap.setName(new LocaleString("审批"));
        ap.setOperationType(operationType);
        return ap;
    }

    /**
     * Input buttons always use operation type "2". The input form is a plain form id, a blank, or
     * a "$form.target[field]..." path.
     */
    private static NoCodeBizButtonAp inputButton(String key, String inputForm, String inputType) {
        NoCodeBizButtonAp ap = button(key, "2");
        ap.setInputForm(inputForm);
        ap.setInputType(inputType);
        return ap;
    }

    /** A bill of form formId with pk 77 and text fields "sub" and "mid" (pks of nc_sub / nc_mid records). */
    private static NoCodeEditorForm open(String formId, NoCodeBizButtonAp... buttons) {
        // No entry fields are passed, so the entry "lines" carries no registered fields in these
        // tests.
        NoCodeTextField sub = new NoCodeTextField();
        sub.setKey("sub");
        NoCodeTextField mid = new NoCodeTextField();
        mid.setKey("mid");
        return new NoCodeEditorForm(formId, 77L, List.of(sub, mid), List.of(), buttons);
    }

    /**
     * This is the content of the most recent notification, or null when none has been shown yet.
     */
    private static Object message(NoCodeEditorForm form) {
        Object p = form.lastAction("ShowNotificationMsg");
        return p == null ? null : ((Map<?, ?>) p).get("content");
    }

    /**
     * This saves a record of the given entity whose "sub" holds a key as text. Here nc_mid 6
     * points to nc_sub 5 through "sub".
     */
    private static void save(String entity, long pk, String subPk) {
        MainEntityType type = NoCodeEntityTypeBuilder.builder(entity, MainEntityType.class).addPKProp("id").addText("sub").build();
        DynamicObject row = new DynamicObject(type, pk);
        row.set("sub", subPk);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /** Trigger a workflow (bill pk, or a timer without it), open an input form, refuse a hidden button. */
    @Test
    void clickTriggersWorkflowOpensInputFormOrRefuses() {
        // Process 9001 is deployed in "bizOperate" mode, so its trigger records the bill's pk as
        // "bizOperate:77". Process 9002 is deployed in "time" mode and records "timer:null", with
        // no pk.
        NoCodeBizButtonAp trigger = button("trigger", "1");
        trigger.setTriggerProcess("9001");
        NoCodeBizButtonAp timer = button("timer", "1");
        timer.setTriggerProcess("9002");
        NoCodeEditorForm form = open("nc_e7", trigger, timer, inputButton("input", "nc_sub", "1"));
        // The processes are deployed after the form is built, so they are looked up only when a
        // button is clicked.
        NoCodeWorkflowServiceHelper.deployProcess(new ProcessModel(9001L, "{\"triggerMode\":\"bizOperate\"}"));
        NoCodeWorkflowServiceHelper.deployProcess(new ProcessModel(9002L, "{\"triggerMode\":\"time\"}"));

        ((NoCodeBizButton) form.view.getControl("trigger")).click();
        assertEquals(List.of("bizOperate:77"), NoCodeWorkflowServiceHelper.getTriggers(9001L));
        assertEquals("审批操作成功", message(form));
        ((NoCodeBizButton) form.view.getControl("timer")).click();
        assertEquals(List.of("timer:null"), NoCodeWorkflowServiceHelper.getTriggers(9002L));

        ((NoCodeBizButton) form.view.getControl("input")).click();
        // A plain form id with input type "1" opens the nested bill form in ADDNEW for nc_sub. Its
        // service app id is "bos." followed by the type's appId "app1", and it opens as a child of
        // this page.
        FormShowParameter shown = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals("bos_nocode_bill_nested", shown.getFormId());
        assertEquals("nc_sub", shown.getCustomParam("targetFormId"));
        assertEquals(OperationStatus.ADDNEW, shown.getStatus());
        assertEquals("bos.app1", shown.getCustomParam("ServiceAppId"));
        assertEquals(form.view.getPageId(), shown.getParentPageId());

        // Once "trigger" is hidden from view on this form, its click is refused with a permission
        // message.
        NoCodePermHelper.setNoViewFields("nc_e7", Set.of("trigger"));
        ((NoCodeBizButton) form.view.getControl("trigger")).click();
        assertEquals("权限不足", message(form));
        // The count stays at the single trigger recorded before the button was hidden.
        assertEquals(1, NoCodeWorkflowServiceHelper.getTriggers(9001L).size());
    }

    /** The input-form paths resolved against the parent page's bill: $form, form[field], mid[field1].form[field2]. */
    @Test
    void inputFormPathsResolveAgainstTheBill() {
        // The chain is nc_mid 6 with sub "5", which leads to nc_sub 5. The "three" path relies on
        // this chain.
        save("nc_sub", 5L, null);
        save("nc_mid", 6L, "5");
        NoCodeBizButtonAp replace = inputButton("replace", "$nc_e8.nc_sub[sub]", "1");
        replace.setReplaceRecord(true);
        // After input, the process is triggered when the JSON has enable true, and the process id
        // is taken from "value".
        replace.setTriggerProcessAfterInput("{\"enable\":true,\"value\":\"9001\"}");
        // The bare "$nc_e8" path targets the bill itself, so with type "2" it opens it in EDIT
        // with pkId "77" as text.
        NoCodeBizButtonAp self = inputButton("self", "$nc_e8", "2");
        NoCodeBizButtonAp two = inputButton("two", "$nc_e8.nc_sub[sub]", "2");
        NoCodeBizButtonAp three = inputButton("three", "$nc_e8.nc_mid[mid].nc_sub[sub]", "2");
        NoCodeEditorForm form = open("nc_e8", replace, self, two, three);

        ((NoCodeBizButton) form.view.getControl("self")).click();
        FormShowParameter p = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals(OperationStatus.EDIT, p.getStatus());
        assertEquals("77", p.getCustomParam("pkId"));

        ((NoCodeBizButton) form.view.getControl("replace")).click();
        // The replace button opens a new record. updateField is the bracketed field "sub" from the
        // path's last step, the parent pk is 77, and triggerPkId also carries the bill's pk.
        p = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        assertEquals("nc_e8", p.getCustomParam("parentFormId"));
        assertEquals((Object) 77L, p.getCustomParam("parentPkId"));
        assertEquals("sub", p.getCustomParam("updateField"));
        assertEquals(true, p.getCustomParam("trigger"));
        assertEquals((Object) 77L, p.getCustomParam("triggerPkId"));

        // "sub" is set only now, because the path is read at click time. "5" leads to the saved
        // nc_sub record 5, which opens in EDIT.
        form.bill.set("sub", "5");
        ((NoCodeBizButton) form.view.getControl("two")).click();
        p = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals(OperationStatus.EDIT, p.getStatus());
        assertEquals("nc_sub", p.getCustomParam("targetFormId"));
        assertEquals("5", p.getCustomParam("pkId"));

        // Three steps are taken: bill.mid "6" leads to nc_mid 6, whose sub "5" leads to nc_sub 5,
        // so the pk is again "5".
        form.bill.set("mid", "6");
        ((NoCodeBizButton) form.view.getControl("three")).click();
        p = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals("5", p.getCustomParam("pkId"));
        assertEquals("编辑", p.getCaption());
    }

    /** Missing records and settings end in a message and open nothing; addWhileEmpty enters a new record instead. */
    @Test
    void missingRecordsAndSettingsAreReported() {
        // The bill's "sub" is set to "999", which matches no saved nc_sub record, so editing finds
        // nothing to open.
        NoCodeBizButtonAp missing = inputButton("missing", "$nc_e9.nc_sub[sub]", "2");
        NoCodeBizButtonAp addNew = inputButton("addNew", "$nc_e9.nc_sub[sub]", "2");
        addNew.setAddWhileEmpty(true);
        // A blank input form counts as no input form configured.
        NoCodeBizButtonAp noForm = inputButton("noForm", "", "1");
        NoCodeBizButtonAp noProcess = button("noProcess", "1");
        // Per the asserted message, the non-numeric process id "flow" is reported as no trigger
        // process configured.
        noProcess.setTriggerProcess("flow");
        NoCodeBizButtonAp gone = button("gone", "1");
        // Process 424242 is never deployed, so the click reports that the process has lapsed.
        gone.setTriggerProcess("424242");
        NoCodeEditorForm form = open("nc_e9", missing, addNew, noForm, noProcess, gone);
        form.bill.set("sub", "999");

        ((NoCodeBizButton) form.view.getControl("missing")).click();
        assertEquals("选择的录入的表单无可编辑记录", message(form));
        assertNull(form.lastAction("ShowForm"));
        ((NoCodeBizButton) form.view.getControl("noForm")).click();
        assertEquals("未配置录入表单", message(form));
        ((NoCodeBizButton) form.view.getControl("noProcess")).click();
        assertEquals("未配置触发流程", message(form));
        ((NoCodeBizButton) form.view.getControl("gone")).click();
        assertEquals("审批操作失败，流程已失效", message(form));
        // None of the refused clicks above opened a form.
        assertNull(form.lastAction("ShowForm"));

        ((NoCodeBizButton) form.view.getControl("addNew")).click();
        FormShowParameter p = (FormShowParameter) form.lastAction("ShowForm");
        assertEquals(OperationStatus.ADDNEW, p.getStatus());
        assertEquals(true, p.getCustomParam("update"));
        assertEquals((Object) 77L, p.getCustomParam("parentPkId"));
        assertSame(form.view.getPageId(), p.getCustomParam("parentPageId"));
    }
}
