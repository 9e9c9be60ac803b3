/*
 * Designer-side settings of a business-operation button, held as annotated properties and copied
 * onto a new NoCodeBizButton in createRuntimeControl. createControl adds a fixed "bizButton" type
 * to the control map the parent builds. Settings reach the runtime button only through that copy,
 * so a new property needs an annotated getter, a setter and a copy line there.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.nocode.ext.form.control.NoCodeBizButton;

/**
 * 业务操作按钮（设计器）：生成运行时的NoCodeBizButton，并把设计时的设置带给它
 */
public class NoCodeBizButtonAp extends ControlAp<NoCodeBizButton> {

    private static final long serialVersionUID = -8190347342101530641L;

    /**
     * 业务操作类型："1" 触发流程，"2" 打开录入表单
     */
    private String operationType = "1";

    /**
     * No default: stays null until set, and that null is handed to the button as it is.
     */
    private String triggerProcess;

    /**
     * Starts as the empty string, the same as the DefaultValueAttribute on its getter, so an unset
     * form reads as "" rather than null.
     */
    private String inputForm = "";

    /**
     * "1" 新增记录，其他 修改已有记录
     */
    private String inputType = "1";

    /**
     * No default; null until set.
     */
    private String inputContent;

    /**
     * Both flags start false and, unlike the string properties, carry no DefaultValueAttribute.
     */
    private boolean replaceRecord;

    private boolean addWhileEmpty;

    private String triggerProcessAfterInput;

    /**
     * The annotation default "1" and the field's initial value are the same; keep the two in step
     * when either changes.
     */
    @SimplePropertyAttribute(name = "OperationType")
    @DefaultValueAttribute("1")
    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    @SimplePropertyAttribute(name = "TriggerProcess")
    public String getTriggerProcess() {
        return triggerProcess;
    }

    public void setTriggerProcess(String triggerProcess) {
        this.triggerProcess = triggerProcess;
    }

    @SimplePropertyAttribute(name = "InputForm")
    @DefaultValueAttribute("")
    public String getInputForm() {
        return inputForm;
    }

    public void setInputForm(String inputForm) {
        this.inputForm = inputForm;
    }

    @SimplePropertyAttribute(name = "InputType")
    @DefaultValueAttribute("1")
    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    @SimplePropertyAttribute(name = "InputContent")
    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    @SimplePropertyAttribute(name = "ReplaceRecord")
    public boolean isReplaceRecord() {
        return replaceRecord;
    }

    public void setReplaceRecord(boolean replaceRecord) {
        this.replaceRecord = replaceRecord;
    }

    @SimplePropertyAttribute(name = "AddWhileEmpty")
    public boolean isAddWhileEmpty() {
        return addWhileEmpty;
    }

    public void setAddWhileEmpty(boolean addWhileEmpty) {
        this.addWhileEmpty = addWhileEmpty;
    }

    @SimplePropertyAttribute(name = "TriggerProcessAfterInput")
    public String getTriggerProcessAfterInput() {
        return triggerProcessAfterInput;
    }

    public void setTriggerProcessAfterInput(String triggerProcessAfterInput) {
        this.triggerProcessAfterInput = triggerProcessAfterInput;
    }

    @Override
    public Map<String, Object> createControl() {
        // The map comes from ControlAp.createControl; the put below replaces any "type" key it
        // already held.
        Map<String, Object> control = super.createControl();
        // 表单布局中按此类型移除业务按钮（见NoCodeBillFormAp）
        control.put("type", "bizButton");
        return control;
    }

    @Override
    protected NoCodeBizButton createRuntimeControl() {
        // Each call builds a new button, so runtime controls made from this one designer object
        // share no button instance.
        NoCodeBizButton button = new NoCodeBizButton();
        // 操作名称即按钮名称，用于提示信息
        button.setOperationCaption(getName() == null ? "" : getName().getLocaleValue());
        // Each value is read through its getter, so a subclass that overrides a getter changes
        // what the runtime button receives.
        button.setOperationType(getOperationType());
        button.setTriggerProcess(getTriggerProcess());
        button.setInputForm(getInputForm());
        button.setInputType(getInputType());
        button.setInputContent(getInputContent());
        button.setReplaceRecord(isReplaceRecord());
        button.setAddWhileEmpty(isAddWhileEmpty());
        button.setTriggerProcessAfterInput(getTriggerProcessAfterInput());
        return button;
    }
}
