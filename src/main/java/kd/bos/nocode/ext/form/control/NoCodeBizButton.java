/*
 * A button control that, when clicked, either starts a workflow process or opens a modal nested
 * entry form for adding or editing a related record. The click is refused if the button's id is in
 * the current form's set of no-view fields. Operation type "1" triggers the process whose model id
 * is configured, using the record id set through setPkId. Operation type "2" parses the inputForm
 * path against the parent page's model to choose add or edit, the target record, and which parent
 * record and field to update and refresh. All of that goes to "bos_nocode_bill_nested" as custom
 * parameters.
 */
package kd.bos.nocode.ext.form.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.ProcessModel;

/**
 *
 * 对多对象/子表对象进行处理
 */
public class NoCodeBizButton extends Button {

	private static final Log logger = LogFactory.getLog(NoCodeBizButton.class);

	/**
	 * These strings are the custom parameter names that openForm sets on the nested form, so
	 * editing one renames the parameter the opened form receives.
	 */
	private final String TARGET_FORMID = "targetFormId";

	private final String UDDATE = "update";

	private final String PARENT_FORM_ID = "parentFormId";

	private final String PARENT_PKID = "parentPkId";
	
	private final String UPDATE_FIELD = "updateField";
	
	private final String REFRESH = "refresh";
	
	private final String REFRESH_ALL = "refreshAll";
	
	private final String PKID = "pkId";
	
	private final String TRIGGER_PROCESS = "triggerProcess";
	
	private final String TRIGGER_PKID = "triggerPkId";
	
	private final String TRIGGER = "trigger";

	/**
	 * 业务操作类型
	 */
	private String operationType = "1";

	/**
	 * A workflow model id as text; triggerProcess() refuses a blank or non-numeric value before
	 * parsing it as a long.
	 */
	private String triggerProcess;     // 触发流程

	/**
	 * Path of the form to enter: "form" or "$form" (one segment), "parent.form[field]" (two
	 * segments), or "parent.mid[field1].form[field2]" (three segments); blank makes openForm stop
	 * with an error.
	 */
	private String inputForm = "";

	/**
	 * "1" means append a new record; any other value means edit an existing one.
	 */
	private String inputType = "1";

	private String inputContent;     // 数据录入时的初始化赋值数据

	/**
	 * 新录入后替换原记录，本操作仅在追加子表/多选基础资料操作时生效
	 */
	private boolean replaceRecord;

	/**
	 * 录入为空记录时候组装数据，本操作仅在存在上层对象编码，本身对象（非静态基础资料）为空时组装录入数据
	 */
	private boolean addWhileEmpty;

	/**
	 * 录入记录提交后触发流程
	 */
	private String triggerProcessAfterInput;

	/**
	 * Record id that triggerProcess passes to the workflow; when it is null, the click only shows
	 * an error.
	 */
	private Object pkId;

	private String operationCaption;

	/**
	 * Id of the page whose model openForm reads to resolve fields; it is also forwarded to the
	 * nested form as "parentPageId".
	 */
	private String parentPageId;

	@SimplePropertyAttribute(name = "InputForm")
	@DefaultValueAttribute("")
	public String getInputForm() {
		return inputForm;
	}

	public void setInputForm(String inputForm) {
		this.inputForm = inputForm;
	}

	@SimplePropertyAttribute(name = "InputType")
	public String getInputType() {
		return inputType;
	}

	@SimplePropertyAttribute(name = "InputContent")
	public String getInputContent() {
		return inputContent;
	}

	public void setInputContent(String inputContent) {
		this.inputContent = inputContent;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	@SimplePropertyAttribute(name = "OperationType")
	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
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

	public String getTriggerProcess() {
		return triggerProcess;
	}

	public void setTriggerProcess(String triggerProcess) {
		this.triggerProcess = triggerProcess;
	}

	@Override
	public void click() {
		super.click();

		// The permission set is looked up by the hosting form's id and matched against this
		// control's id.
		String id = this.getId();
		String appId = this.getView().getFormShowParameter().getAppId();
		String formId = this.getView().getFormShowParameter().getFormId();
		Set<String> permSet = NoCodePermHelper.getNoViewFieldPermSet(formId);
		if ( permSet.contains(id) ) {
			this.getView().showErrorNotification(ResManager.loadKDString("权限不足", "NoCodeBizButton_0", "bos-nocode-ext", new Object[0]));
			return;
		}

		// Only "1" and "2" act; any other operation type makes the click do nothing beyond
		// super.click().
		switch ( this.operationType ) {
			case "1":
				triggerProcess();
				break;
			case "2":
				openForm();
				break;
		}
	}

	private void openForm() {
		// The model comes from the page named by parentPageId, not from this button's own view, so
		// field paths resolve against that page's record.
		IDataModel model = SessionManager.getCurrent().getView(this.getParentPageId()).getModel();
		// 用于录入的表单编码
		if ( StringUtils.isBlank(inputForm) ) {
			this.getView().showErrorNotification(ResManager.loadKDString("未配置录入表单", "NoCodeBizButton_1", "bos-nocode-ext", new Object[0]));
			return;
		}

		// 分类型处理录入单据
		String[] path;
		// Splits on a literal dot, so "a.b[f]" gives ["a", "b[f]"]; a path without dots stays one
		// segment.
		if ( inputForm.contains(".") )
			path = this.inputForm.split("\\.");
		else {
			path = new String[] {
				this.inputForm
			};
		}
		String formId = null;
		Object pkId = null;
		OperationStatus operationStatus = null;

		boolean update = false;
		boolean refresh = false;
		boolean refreshAll = false;

		String parentFormId = null;
		String updateField = null;
		Object parentPkId = null;

		if ( path.length == 1 ) {
			formId = path[0];
			// A "$" marks the current form. In edit mode the current record's pk becomes the
			// target and both refresh flags are set; in append mode a new record is opened.
			if ( formId.contains("$") ) {
				// 本表单编辑
				formId = formId.replace("$", "");
				if ( inputType.equals("1") )
					operationStatus = OperationStatus.ADDNEW;
				else {
					operationStatus = OperationStatus.EDIT;
					pkId = model.getDataEntity().getPkValue().toString();
					// 编辑，录入后刷新本页面
					refresh = true;
					refreshAll = true;
				}

			} else {
				operationStatus = OperationStatus.ADDNEW;
			}
		} else if ( path.length == 2 ) {
			// For "orders[cust]" the field is "cust" and the form is "orders"; the segment must
			// contain both '[' and ']', because indexOf returns -1 otherwise and substring throws.
			String pace = path[1];
			String field = pace.substring(pace.indexOf('[') + 1, pace.indexOf(']'));
			formId = pace.substring(0, pace.indexOf('['));

			if ( inputType.equals("1") ) {
				// 追加录入，无论是否存在都是追加录入操作
				operationStatus = OperationStatus.ADDNEW;
				// With replaceRecord the nested form is told to update the field on the parent,
				// identified by path[0] with "$" removed and by the current record's pk.
				if ( replaceRecord ) {

					refresh = true;
					update = true;
					parentFormId = path[0];
					parentFormId = parentFormId.replace("$", "");

					parentPkId = model.getDataEntity().getPkValue();
					updateField = field;
				}

			} else {
				// 编辑，如果不存在，则依据是否组装数据，进行数据组装
				DynamicObject value = null;
				try {
					// The field may hold a loaded object, which is reloaded by its pk in formId,
					// or a raw pk; any load exception is logged and leaves value null, which is
					// then treated as "no record".
					Object obj = model.getValue(field);
					if ( obj instanceof DynamicObject )
						value = BusinessDataServiceHelper.loadSingle(((DynamicObject) obj).getPkValue(), formId);
					else
						value = BusinessDataServiceHelper.loadSingle(model.getValue(field), formId);
				} catch (Exception e) {
					logger.warn(e);
				}
				updateField = field;

				// No existing record: addWhileEmpty turns the edit into an add that writes back to
				// the parent field; without it the user gets an error and nothing opens.
				if ( value == null ) {
					// 记录不存在以后进行录入操作
					if ( addWhileEmpty ) {
						operationStatus = OperationStatus.ADDNEW;
						update = true;
						parentFormId = path[0];
						parentFormId = parentFormId.replace("$", "");

						parentPkId = model.getDataEntity().getPkValue();
						refresh = true;
					} else {
						this.getView().showErrorNotification(ResManager.loadKDString("选择的录入的表单无可编辑记录", "NoCodeBizButton_2", "bos-nocode-ext",
								new Object[0]));
						return;
					}
				} else {
					operationStatus = OperationStatus.EDIT;
					// 编辑录入后刷新本页面
					refresh = true;
					pkId = value.getPkValue().toString();
				}

			}

		} else if ( path.length == 3 ) {
			// For "a.b[f1].c[f2]" the target form is "c", the middle form is "b", f1 is read from
			// the current model and f2 from the middle record; path[0] is not used.
			String pace1 = path[1];
			String pace2 = path[2];

			// 要录入的表单
			formId = pace2.substring(0, pace2.indexOf('['));

			// 上层记录映射的字段
			String field1 = pace1.substring(pace1.indexOf('[') + 1, pace1.indexOf(']'));
			String formId2 = pace1.substring(0, pace1.indexOf('['));

			// 要录入的字段
			String field2 = pace2.substring(pace2.indexOf('[') + 1, pace2.indexOf(']'));

			DynamicObject value1 = null;
			try {
				Object obj = model.getValue(field1);
				if ( obj instanceof DynamicObject ) {
					value1 = BusinessDataServiceHelper.loadSingle(((DynamicObject) obj).getPkValue(), formId2);
				} else {
					value1 = BusinessDataServiceHelper.loadSingle(obj, formId2);
				}
			} catch (Exception e) {
				logger.warn(e);
			}

			// 上层记录不存在直接结束操作
			if ( value1 == null ) {
				this.getView().showErrorNotification(ResManager.loadKDString("选择的录入的表单无可编辑记录", "NoCodeBizButton_2", "bos-nocode-ext",
						new Object[0]));
				return;
			}

			if ( inputType.equals("1") ) {
				// 追加录入，无论是否存在都是追加录入操作
				operationStatus = OperationStatus.ADDNEW;
				// Unlike the two-segment case, replaceRecord here sets no refresh flag; the parent
				// to update is the middle record.
				if ( replaceRecord ) {
					update = true;
					parentFormId = formId2;

					parentPkId = value1.getPkValue();
					updateField = field2;
				}

			} else {
				// 编辑，如果存在对象不存，则依据是否组装数据，进行组装数据操作
				DynamicObject value2 = null;
				try {
					// The target value is read from the middle record, not from the page model.
					Object obj = value1.get(field2);
					if ( obj instanceof DynamicObject )
						value2 = BusinessDataServiceHelper.loadSingle(((DynamicObject) obj).getPkValue(), formId);
					else
						value2 = BusinessDataServiceHelper.loadSingle(obj, formId);
				} catch (Exception e) {
					logger.warn(e);
				}

				if ( value2 == null ) {
					// 记录不存在以后进行录入操作
					if ( addWhileEmpty ) {
						operationStatus = OperationStatus.ADDNEW;
						update = true;
						parentFormId = formId2;

						parentPkId = value1.getPkValue();
						updateField = field2;
					} else {
						this.getView().showErrorNotification(ResManager.loadKDString("选择的录入的表单无可编辑记录", "NoCodeBizButton_2", "bos-nocode-ext",
								new Object[0]));
						return;
					}
				} else {
					operationStatus = OperationStatus.EDIT;
					// Stays as the raw pk object; it is turned into a string only when it is added
					// as a parameter.
					pkId = value2.getPkValue();
				}
			}
		}

		// 新建录入页面
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_nocode_bill_nested");
		String appId = this.getModel().getDataEntityType().getAppId();

		// With an app id of "abc" the service app becomes "bos.abc"; the id comes from this
		// model's entity type, not from the show parameter.
		parameter.setCustomParam("ServiceAppId", "bos." + appId);

		parameter.setStatus(operationStatus);
		parameter.setParentPageId(this.getView().getPageId());
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam(TARGET_FORMID, formId);

		// 参数
		parameter.setCustomParam(UDDATE, update);
		parameter.setCustomParam(PARENT_FORM_ID, parentFormId);
		parameter.setCustomParam(PARENT_PKID, parentPkId);
		parameter.setCustomParam(UPDATE_FIELD, updateField);
		parameter.setCustomParam(REFRESH, refresh);
		parameter.setCustomParam(REFRESH_ALL, refreshAll);
		parameter.setCustomParam("parentPageId", this.getParentPageId());
		if ( pkId != null )
			parameter.setCustomParam(PKID, pkId.toString());
		
		// The setting is JSON with "enable" and "value"; trigger is true only if enable is true
		// and value is non-empty. A parse failure or a missing "value" is logged and leaves
		// trigger false, with no process parameters set.
		boolean trigger = false;
		if ( StringUtils.isNotEmpty(this.triggerProcessAfterInput) ) {
			try {
				
				JSONObject json = JSON.parseObject(this.triggerProcessAfterInput);
				String value = json.get("value").toString();
				trigger = json.getBooleanValue("enable") && StringUtils.isNotEmpty(value);
				
				parameter.setCustomParam(TRIGGER_PROCESS, value);
				// The process record is the parent page's current record, not the newly entered
				// one.
				parameter.setCustomParam(TRIGGER_PKID, model.getDataEntity().getPkValue());
			} catch (Exception e) {
				logger.warn(e);
			}
		}
		parameter.setCustomParam(TRIGGER, trigger);
		parameter.setCustomParam("inputContent", this.getInputContent());
		// Only EDIT and ADDNEW get a caption; any other status keeps the default.
		if ( operationStatus == OperationStatus.EDIT )
			parameter.setCaption(ResManager.loadKDString("编辑", "NoCodeBizButton_3", "bos-nocode-ext", new Object[0]));
		else if ( operationStatus == OperationStatus.ADDNEW )
			parameter.setCaption(ResManager.loadKDString("录入", "NoCodeBizButton_4", "bos-nocode-ext", new Object[0]));
		
		parameter.setCustomParam("skip", true);
		this.getView().showForm(parameter);
	}

	private void triggerProcess() {
		String triggerProcess = this.getTriggerProcess();
		if ( (StringUtils.isBlank(triggerProcess)) || (!StringUtils.isNumeric(triggerProcess)) ) {
			this.getView().showErrorNotification(ResManager.loadKDString("未配置触发流程", "NoCodeBizButton_5", "bos-nocode-ext", new Object[0]));
			return;
		}

		// isNumeric passed above, but a digit string beyond the long range still makes parseLong
		// throw here.
		long modelId = Long.parseLong(triggerProcess);

		Object pkId = getPkId();
		if ( pkId == null ) {
			this.getView().showErrorNotification("getPkId invalid");
			return;
		}

		boolean isProcessExist = true;
		boolean isTimeProc = false;
		// getData() runs before the null check, so a null process throws, is caught, and counts as
		// a process that no longer exists.
		try {
			ProcessModel process = NoCodeWorkflowServiceHelper.getProcess(modelId);
			// A time-triggered process is found by searching the model's JSON text for
			// "triggerMode":"time".
			isTimeProc = process.getData().indexOf("\"triggerMode\":\"time\"") != -1;
			isProcessExist = process != null;
		} catch (Exception ex) {
			logger.warn(ex);
			isProcessExist = false;
		}

		if ( !isProcessExist ) {
			this.getView().showErrorNotification(getOperationCaption() + ResManager.loadKDString("操作失败，流程已失效", "NoCodeBizButton_6", "bos-nocode-ext", new Object[0]));
			return;
		}

		// Time-triggered processes start with no record id under "timer"; all others get this
		// record's pk under "bizOperate".
		if ( isTimeProc )
			NoCodeWorkflowServiceHelper.tryTriggerProcess(modelId, null, "timer");
		else {
			NoCodeWorkflowServiceHelper.tryTriggerProcess(modelId, pkId.toString(), "bizOperate");
		}
		this.getView().showSuccessNotification(getOperationCaption() + ResManager.loadKDString("操作成功", "NoCodeBizButton_7", "bos-nocode-ext", new Object[0]));
	}

	public Object getPkId() {
		return this.pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public String getOperationCaption() {
		return this.operationCaption;
	}

	public void setOperationCaption(String operationCaption) {
		this.operationCaption = operationCaption;
	}

	public String getParentPageId() {
		return this.parentPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}
}
