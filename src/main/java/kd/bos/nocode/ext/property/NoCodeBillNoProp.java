/*
 * Bill-number text field that accepts null and passes every value set on it, directly or through a
 * data model, through tryConvertValue from NoCodeProp before storing it. When the field is
 * mandatory, it swaps the platform's required check for NoCodeRequiredValidator.
 */
package kd.bos.nocode.ext.property;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;

@PropInfo(name = "编号")
public class NoCodeBillNoProp extends TextProp implements NoCodeProp {

	private static final long serialVersionUID = 1755187555810451670L;

	@Override
	public boolean isEnableNull() {
		return true;
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		// Removing each RequiredValidator before adding the no-code one leaves exactly one
		// required check.
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(),
					getDisplayName().toString(), getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		super.setValue(dataEntity, tryConvertValue(value));
	}

	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		super.setFieldValue(model, dataEntity, tryConvertValue(value));
	}
}
