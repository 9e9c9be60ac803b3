/*
 * Lists the field types that can be imported, each pairing a lowercase type key with a display
 * name that is localized when read.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import kd.bos.nocode.constant.MultiLangEnumBridge;

/**
 * 支持导入的字段枚举
 */
public enum NoCodeImportFieldEnum {

	/**
	 * 单行文本
	 */
	NoCodeTextField("nocodetextfield", new MultiLangEnumBridge("单行文本", "NoCodeImportFieldEnum_0", "bos-nocode-ext")),

	/**
	 * 多行文本
	 */
	NoCodeTextAreaField("nocodetextareafield", new MultiLangEnumBridge("多行文本", "NoCodeImportFieldEnum_1", "bos-nocode-ext")),
	
	/**
	 * 选项
	 */
	NoCodeSelectItemField("nocodeselectitemfield", new MultiLangEnumBridge("选项", "NoCodeImportFieldEnum_2", "bos-nocode-ext")),

	/**
	 * 数字
	 */
	NoCodeDecimalField("nocodedecimalfield", new MultiLangEnumBridge("数字", "NoCodeImportFieldEnum_3", "bos-nocode-ext")),

	/**
	 * 日期
	 */
	NoCodeDateField("nocodedatefield", new MultiLangEnumBridge("日期", "NoCodeImportFieldEnum_4", "bos-nocode-ext")),

	/**
	 * 关联表单
	 */
	NoCodeMulRefBillField("nocodemulrefbillfield", new MultiLangEnumBridge("关联表单", "NoCodeImportFieldEnum_5", "bos-nocode-ext")),
	
	/**
	 * 图片
	 */
	NoCodeImageUploadField("nocodeimageuploadfield", new MultiLangEnumBridge("图片", "NoCodeImportFieldEnum_6", "bos-nocode-ext"));

	/**
	 * Key returned by getType, for example nocodetextfield for NoCodeTextField.
	 */
	private final String type;
	/**
	 * Holds the default Chinese text together with the resource key and the bos-nocode-ext project
	 * that are used to look up the localized name.
	 */
	private final MultiLangEnumBridge bridge;

	NoCodeImportFieldEnum(String type, MultiLangEnumBridge bridge) {
		this.type = type;
		this.bridge = bridge;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * The enum stores no name: each call resolves it again through the bridge.
	 */
	public String getName() {
		return this.bridge.loadKDString();
	}
}
