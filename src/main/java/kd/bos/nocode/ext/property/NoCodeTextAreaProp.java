/*
 * Multi-line text property for no-code forms that applies its configured default through
 * NoCodeProp and cuts values down to the maximum length before storing them. setValue and
 * setFieldValue both pass through tryConvertValue, so direct writes and model writes get the same
 * conversion.
 */
package kd.bos.nocode.ext.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.nocode.ext.property.annotations.PropInfo;

@PropInfo(name = "多行文本")
public class NoCodeTextAreaProp extends TextAreaProp implements NoCodeProp {

    private static final long serialVersionUID = 8106388251077675749L;

    private String noCodeDefValue;

    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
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

    @Override
    public void setValue(Object dataEntity, Object value) {
        super.setValue(dataEntity, tryConvertValue(value));
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        super.setFieldValue(model, dataEntity, tryConvertValue(value));
    }

    @Override
    public Object tryConvertValue(Object value) {
        // NoCodeProp's conversion runs first, and only a String result longer than getMaxLenth is
        // shortened; other types pass through unchanged. Example: with a maximum of 5, "abcdefg"
        // becomes "abcde", while "abcde" stays as it is.
        Object newValue = NoCodeProp.super.tryConvertValue(value);
        if (newValue instanceof String && ((String) newValue).length() > this.getMaxLenth()) {
            newValue = StringUtils.left((String) newValue, this.getMaxLenth());
        }
        return newValue;
    }
}
