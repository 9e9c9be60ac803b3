/*
 * Number field property that keeps values within a scale, a precision and an optional range, and
 * can render them with thousands separators. tryConvertValue is the single gate behind setValue
 * and setFieldValue. It converts the input, checks the range with checkScope, rounds to scale and
 * rejects values with too many digits, returning null on any failure. getDBValue and
 * getFormattedValue produce display text for export, and getOriginalValue strips the grouping
 * commas back out. getValidators adds a MinMaxCountValidator to the inherited list.
 */
package kd.bos.nocode.ext.property;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.operation.validate.MinMaxCountValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.metadata.IDecimalFormatSupport;

@PropInfo(name="数字")
public class NoCodeDecimalProp extends DecimalProp implements NoCodeProp, IDecimalFormatSupport {
	
	private static final long serialVersionUID = -1691860683817723206L;
	private static final Log logger = LogFactory.getLog(NoCodeDecimalProp.class);
	
	private String decimalDataType = "digit";
	private int scale = 2;
	private boolean thousandsSeparator = false;
	/**
	 * Range limits set for the field; there is no initial value, so it stays null unless
	 * configured.
	 */
	private NoCodeDataRangeField dataRange;


	@ComplexPropertyAttribute(name = "dataRange")
	public NoCodeDataRangeField getDataRange() {
		return dataRange;
	}

	public void setDataRange(NoCodeDataRangeField dataRange) {
		this.dataRange = dataRange;
	}	

	/**
	 * 千分位
	 * @return
	 */
	@SimplePropertyAttribute(name = "ThousandsSeparator")
	public boolean getThousandsSeparator() {
		return this.thousandsSeparator;
	}

	public void setThousandsSeparator(boolean thousandsSeparator) {
		this.thousandsSeparator = thousandsSeparator;
	}

	/**
	 * 精度，默认二位
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("2")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * 数字类型
	 * @return
	 */
	@SimplePropertyAttribute(name = "DecimalDataType")
	@DefaultValueAttribute("digit")
	public String getDecimalDataType() {
		return this.decimalDataType;
	}

	/**
	 * 数字类型
	 * @param decimalDataType
	 */
	public void setDecimalDataType(String decimalDataType) {
		this.decimalDataType = decimalDataType;
	}

	/**
	 * 是否数字
	 * @return
	 */
	public boolean isDigit() {
		// Compares against the literal "digit", which is also the default type; any other type
		// string, including null, yields false.
		return "digit".equals(this.getDecimalDataType());
	}

	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		calcDefaultValue(model, dataEntity, rowIndex, this);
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
	
	@SuppressWarnings("unchecked")
	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		// The count validator is added in every case, on top of the validators the parent
		// supplies.
		validators.add(new MinMaxCountValidator(this, getName(), getDisplayName().toString()));
		return validators;
	}

	public String getDataScopeMessage(Object fldValue) {
		// A BigDecimal is shown in plain notation, so 1E+3 appears as 1000 in the message; the
		// field key stands in for a missing display name.
		if (fldValue instanceof BigDecimal)
			fldValue = ((BigDecimal) fldValue).toPlainString();

		return ResManager.loadKDString("字段“%1$s”的值%2$s超出限定范围%3$s", "NoCodeDecimalProp_1", "BOS_NOCODE",
				getDisplayName() == null ? this.getName() : getDisplayName().toString(), fldValue, getDataScope());
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		super.setValue(dataEntity, this.tryConvertValue(value));
	}
	
	@Override
	public Object tryConvertValue(Object value) {
		// The interface conversion runs first; a result that is not a BigDecimal, including null,
		// becomes null.
		Object newValue = NoCodeProp.super.tryConvertValue(value);
		if (newValue == null || !(newValue instanceof BigDecimal)) {
			return null;
		}
		// The range check runs on the original input, not on the converted number.
		if (!checkScope(value)) {
			return null;
		}
		
		BigDecimal newVal = (BigDecimal) newValue;
		// Only extra decimals are rounded, half-up, e.g. scale 2 turns 1.005 into 1.01; a value
		// with fewer decimals keeps its own scale.
		if (newVal.scale() > this.getScale()) {
			newVal = newVal.setScale(this.getScale(), RoundingMode.HALF_UP);
		}
		int valuePrecision = newVal.precision();
		// Precision is counted after rounding, e.g. with precision 5 and scale 2, 123.456 rounds
		// to 123.46 (5 digits) and passes, while 12345.67 (7 digits) yields null.
		if (valuePrecision > this.getPrecision()) {
			return null;
		}
		return newVal;
	}

	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		super.setFieldValue(model, dataEntity, this.tryConvertValue(value));
	}
	
	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value) {
		// Delegates to the row-aware overload with row index -1.
		this.setDBValue(model, fieldKey, value, -1);
	}
	
	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {
		if (!NoCodeProp.canSetDBValue(model, fieldKey))
			return;

		if (StringUtils.isBlank(value)) {
			model.setValue(fieldKey, null, rowIndex);
			return;
		}
		// Only newlines are rewritten, to commas, and the value reaches the model as text rather
		// than as a parsed number.
		value = value.toString().replaceAll("\\n", ",");
		model.setValue(fieldKey, value, rowIndex);
	}

	@Override
	public Object getDBValue(Object value, IDataEntityProperty sourceProp) {
		// Numbers from another decimal property pass through unchanged; from other sources the
		// value goes through getFormattedValue.
		if (sourceProp instanceof DecimalProp) {
			return value;
		} else {
			return this.getFormattedValue(value);
		}
	}

	public Object getFormattedValue(Object value) {
		if (this.getThousandsSeparator() && value != null) {
			// The pattern grows with scale: scale 2 gives ##,##0.00, so 1234.5 renders as
			// 1,234.50, and scale 0 has no decimal point. Without the separator flag, or with
			// null, the value is returned unformatted.
			StringBuilder pattern = new StringBuilder("##,##0");
			int tempScale = this.getScale();
			if (tempScale > 0) {
				pattern.append(".");
				while (tempScale-- > 0)
					pattern.append("0");
			}
			DecimalFormat format = new DecimalFormat(pattern.toString());
			value = format.format(value);
		}
		return value;
	}

	@Override
	public Object getOriginalValue(Object formattedValue) {
		// Reverses the grouping by deleting every comma, e.g. 1,234.50 becomes the text 1234.50;
		// the result is a String, not a number.
		return formattedValue == null ? null : formattedValue.toString().replace(",", "");
	}
	
}
