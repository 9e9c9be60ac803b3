/*
 * Text editor whose displayed value is a fixed bullet mask for password fields, an empty string
 * when blank, and otherwise the output of the shared data masking; post-backs record the field key
 * first.
 */
package kd.bos.nocode.ext.form.field;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.field.TextEdit;

public class NoCodeTextEdit extends TextEdit implements NoCodeEdit, NoCodeReadableEdit {

    protected boolean canRead() {
        return canRead(view, key);
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {

        IDataEntityProperty prop = getProperty();
        boolean isPassword = false;
        if( prop instanceof TextProp) {
            isPassword=((TextProp) prop).isPassword();
        }

        Object v = super.getBindingValue(bctx);

        // Localized values skip the blank check here because getDesensitizeValue returns blank
        // values unchanged itself; a localized value that is not a password falls through to
        // masking.
        if (v instanceof ILocaleValue) {
        	if (isPassword) {
        		return new LocaleValue("••••••");
        	}
        } else {
        	if (StringUtils.isBlank(v)) {
        		return "";
        	}
        	if (isPassword) {
        		return "••••••";
        	}
        }
        // Password fields never reach the masking processor, because both branches return the
        // bullet mask first.
        return getDesensitizeValue(v,this.prop);
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        beforePostBack(getModel(), getKey());
        super.postBack(value, rowIndex, parentRowIndex);
    }
}
