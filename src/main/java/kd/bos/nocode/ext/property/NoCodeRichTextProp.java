/*
 * Rich-text property for no-code forms that stores a no-code default value and applies it through
 * calcDefaultValue from NoCodeProp. It allows null, accepts any value in checkScope, and reports
 * no support for Qing analysis. When input is mandatory, its validator list replaces the platform
 * required check with the no-code one.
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
import kd.bos.nocode.property.INoCodeRichTextProp;

@PropInfo(name = "富文本")
public class NoCodeRichTextProp extends TextProp implements NoCodeProp, INoCodeRichTextProp {

    private static final long serialVersionUID = 3375148853519197987L;

    private String noCodeDefValue;

    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // Passes this property so the shared default-value logic reads this field's own
        // noCodeDefValue.
        calcDefaultValue(model, dataEntity, rowIndex, this);
    }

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
     * 检查值是否在范围内
     *
     * @param fieldValue 字段值
     * @return true-在范围内，false-不在范围内
     */
    public boolean checkScope(Object fieldValue) {
        // 检查文本类型数据是否在文本范围内，默认符合
        return true;
    }

    @Override
    public List<AbstractValidator> getValidators() {
        // The list from the base class is changed in place and then returned; when isMustInput is
        // false it comes back untouched.
        List<AbstractValidator> validators  = super.getValidators();
        if (isMustInput()) {
            // Every RequiredValidator is dropped before the no-code one is added, so the field is
            // not checked for required input twice. The replacement is built from the compare
            // property and value comparator.
            validators.removeIf(RequiredValidator.class::isInstance);
            NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(this.getCompareProp(),
                    this.getName(), this.getDisplayName().toString(), this.getValueComparator());
            validators.add(requiredValidator);
        }
        return validators;
    }

    public boolean isSupportQingAnalysis() {
        return false;
    }

}
