/*
 * Lists workflow process outcomes by string id with a localized label; getById treats unknown ids
 * as the approved state.
 */
package kd.bos.nocode.ext.constant;

import kd.bos.nocode.constant.MultiLangEnumBridge;

public enum WfProcessStatusEnum {
	/**
	 * 流程状态
	 * 10：正常状态； 20:提交撤回； 30：审批不通过（终止状态）
	 */

	NORMAL("10", new MultiLangEnumBridge("已通过", "WfProcessStatusEnum_0", "bos-nocode-ext")),
	SUBMIT_WITHDRAW("20", new MultiLangEnumBridge("已撤回", "WfProcessStatusEnum_1", "bos-nocode-ext")),
	AUDIT_ABORT("30", new MultiLangEnumBridge("已否决", "WfProcessStatusEnum_2", "bos-nocode-ext")),
	EXCEPTION_TERMINATE("110", new MultiLangEnumBridge("异常终止", "WfProcessStatusEnum_3", "bos-nocode-ext")),

	;

	private final String id;

	private MultiLangEnumBridge bridge =null;


	WfProcessStatusEnum(String id, MultiLangEnumBridge bridge) {
		this.id = id;
		this.bridge = bridge;

	}

	public String getId() {
		return id;
	}

    public String getDesc() {
		return this.bridge.getDescription();
    }

    public static WfProcessStatusEnum getById(String id) {
		for (WfProcessStatusEnum value : WfProcessStatusEnum.values()) {
			// Matching ignores case, and a null id matches nothing because equalsIgnoreCase
			// returns false for null.
			if (value.getId().equalsIgnoreCase(id)) {
				return value;
			}
		}
		// Unknown or null ids fall back to NORMAL rather than failing, so getById("40") returns
		// the same constant as getById("10").
		return WfProcessStatusEnum.NORMAL;
	}
}
