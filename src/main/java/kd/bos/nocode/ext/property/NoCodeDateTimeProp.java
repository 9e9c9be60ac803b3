/*
 * Date field property whose stored pattern, client control type and filter control type all follow
 * one format-type code, and which converts text on import and export. formatType selects the
 * pattern through DateTimeUtils.getFormatString, and getDateFormat, getDBValue and
 * convertDateValue all reuse it, so changing the code changes display, filtering and export
 * together. Writes through setValue and setFieldValue pass through tryConvertValue first.
 * setDBValue rewrites common date separators before handing imported text to the model.
 */
package kd.bos.nocode.ext.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.utils.DateTimeUtils;

/**<p>低代码日期属性类
 * <p>管理日期字段等
 *
 */
@PropInfo(name="日期")
public class NoCodeDateTimeProp extends DateTimeProp implements NoCodeProp, IDateFormatSupport {

	private static final long serialVersionUID = 2947249787910350864L;
	/**
	 * 格式类型<br>
	 * ‘1’ = 日期<br>
	 * ‘2’ = 年月<br>
	 * ‘3’ = 年<br>
	 * 其他 = 日期时间<br>
	 */
	private String formatType = "1";

	/**
	 * 获取格式类型<br>
	 * ‘1’ = 日期<br>
	 * ‘2’ = 年月<br>
	 * ‘3’ = 年<br>
	 * 其他 = 日期时间<br>
	 * @return 格式类型 默认：1
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public String getFormatType() {
		return formatType;
	}
	
	/**
	 * 设置格式类型<br>‘1’ = 日期<br>‘2’ = 年月<br>‘3’ = 年<br>其他 = 日期时间<br>
	 * @param formatType 格式类型
	 */
	public void setFormatType(final String formatType) {
		this.formatType = formatType;
	}

	@Override
	public DateFormat getDateFormat() {
		// A new formatter is built on each call, so no instance is shared between callers; the
		// pattern follows the current formatType.
		return new SimpleDateFormat(getFormatString());
	}

	public String getClientType() {
		String clientType;
		// Any code other than "1", "2" or "3", such as "0", maps to "datetime"; switching on a
		// String throws NullPointerException if formatType is null.
		switch (formatType) {
		case "1":
			clientType = "date";
			break;
		case "2":
			clientType = "month";
			break;
		case "3":
			clientType = "year";
			break;
		default:
			clientType = "datetime";
			break;
		}
		return clientType;
	}
	
	@Override
	public String getFilterControlType() {
		String filterControlType = super.getFilterControlType();
		// Uses the same code-to-control mapping as getClientType, so the filter widget matches the
		// edit widget.
		switch (formatType) {
		case "1":
			filterControlType = "date";
			break;
		case "2":
			filterControlType = "month";
			break;
		case "3":
			filterControlType = "year";
			break;
		default:
			filterControlType = "datetime";
			break;
		}
		return filterControlType;
	}

	public String getFormatString() {
		return DateTimeUtils.getFormatString(getFormatType());
	}
	
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		calcDefaultValue(model, dataEntity, rowIndex, this);
	}
	
	@Override
	public Object formatDefValue(Object value) {
		// A Date is kept as it is; any other non-null value is parsed from its string form, and a
		// parse exception is caught so the default becomes null instead of failing.
		if (value != null) {
			if (value instanceof Date) {
				return value;
			} else {
				try {
					return DateTimeUtils.parseDate(value.toString());
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}
	
	public boolean isEnableNull() {
		//设置为可空
		return true;
	}
	
	/**获取属性验证器
	 */
	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		// For a mandatory field, every platform RequiredValidator is removed and a
		// NoCodeRequiredValidator built from the compare property and value comparator is added,
		// so the platform check does not run alongside it.
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(), getDisplayName().toString(), this.getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}

	// 缺省值
	private String noCodeDefValue;

	@Override
	@SimplePropertyAttribute
	public String getNoCodeDefValue() {
		return noCodeDefValue;
	}

	public void setNoCodeDefValue(String noCodeDefValue) {
		this.noCodeDefValue = noCodeDefValue;
	}

	/**动态设置属性值
	 * @param dataEntity 实体对象
	 * @param value 属性值
	 */
	@Override
	public void setValue(Object dataEntity, Object value) {
		// The incoming value is converted before storage, so values from scripts or APIs reach the
		// entity in the field's type.
		super.setValue(dataEntity, this.tryConvertValue(value));
	}
	
	/**动态设置属性值
	 * @param model 数据模型
	 * @param dataEntity 实体对象
	 * @param value 属性值
	 */
	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		super.setFieldValue(model, dataEntity, this.tryConvertValue(value));
	}


	@Override
	public Object getDBValue(Object value, IDataEntityProperty sourceProp) {
		// A value copied from another date-time property passes through unchanged; from any other
		// source the value is rendered as text in this field's own pattern.
		if (sourceProp instanceof DateTimeProp) {
			return value;
		} else {
			return this.convertDateValue(value);
		} 
	}
	
	private String convertDateValue(Object val) {
		// Null becomes an empty string rather than null; a non-Date value fails the cast.
		SimpleDateFormat sdf = new SimpleDateFormat(getFormatString());
		if (val != null) {
			return sdf.format((Date) val);
		} else {
			return "";
		}
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value) {
		// Delegates to the row-aware overload with row index -1.
		this.setDBValue(model, fieldKey, value, -1);
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {
		// Returns without writing when NoCodeProp.canSetDBValue rejects the field key.
		if (!NoCodeProp.canSetDBValue(model, fieldKey))
			return;

		// A blank value clears the field in the given row.
		if (StringUtils.isBlank(value)) {
			model.setValue(fieldKey, null, rowIndex);
			return;
		}
		if (value instanceof String) {
			// Only String input is rewritten. Newlines become commas first. Then slashes and the
			// localised year, month and day characters become hyphens, e.g. text of the form
			// Y年M月D日 becomes Y-M-D- with a trailing hyphen from the day character. The markers are
			// used as regular expressions by replaceAll.
			value = value.toString().replaceAll("\\n", ",");
			value = value.toString().replaceAll("/", "-")
					.replaceAll(ResManager.loadKDString("年", "NoCodeDateTimeProp_1", "bos-nocode-ext"), "-")
					.replaceAll(ResManager.loadKDString("月", "NoCodeDateTimeProp_2", "bos-nocode-ext"), "-")
					.replaceAll(ResManager.loadKDString("日","NoCodeDateTimeProp_3", "bos-nocode-ext"), "-");
		}
		model.setValue(fieldKey, value, rowIndex);
	}
	
}
