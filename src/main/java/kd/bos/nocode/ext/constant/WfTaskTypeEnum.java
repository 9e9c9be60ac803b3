package kd.bos.nocode.ext.constant;

/**
 * The task lists of the process centre. toString() is the constant name, which names the list's column
 * configuration resource dynamic_form/process_center_<name>.json (see WfProcessUtils.getTaskListConfig).
 */
public enum WfTaskTypeEnum {
	// 待处理：审批任务与录入任务
	toHandle,
	// 已处理
	handled,
	// 我发起的
	started
}
