/*
 * Text-based property behind a graphic display control, which adds no value conversion of its own.
 * checkScope accepts every value and the field is nullable, so only the required check can reject
 * input. The field is kept out of Qing analysis, and its default comes from noCodeDefValue through
 * calcDefaultValue.
 */
package kd.bos.nocode.ext.property;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;

/**<p>不做数据处理，显示平台提供的图文属性控件。
 *
 */
@PropInfo(name="图文展示")
public class NoCodeGraphicDisplayProp extends TextProp implements NoCodeProp, INoCodeGraphicDisplayProp {

	private static final long serialVersionUID = -6266775607040091988L;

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
	
	public boolean isEnableNull() {
		return true;
	}

	/**
	 * Every value counts as within scope, so range checks never reject this field.
	 */
	public boolean checkScope(Object fldValue) {
		return true;
	}
	/**获取属性验证器
	 */
	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		// A mandatory field gets NoCodeRequiredValidator in place of the platform
		// RequiredValidator.
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(), getDisplayName().toString(), this.getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}
	
	public boolean isSupportQingAnalysis() {
		return false;
	}
}
