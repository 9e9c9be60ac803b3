/*
 * Telephone editor that masks its displayed value through NoCodeEdit's getDesensitizeValue and
 * records its key before each post-back.
 */
package kd.bos.nocode.ext.form.field;

import kd.bos.form.BindingContext;
import kd.bos.form.field.TelephoneEdit;

public class NoCodeTelephoneEdit extends TelephoneEdit implements NoCodeEdit, NoCodeReadableEdit {

	/**
	 * 绑定值在这里做脱敏
	 */
	@Override
	public Object getBindingValue(BindingContext bctx) {
		// Only a NoCodeTextProp with a masking setting changes the value; otherwise the bound
		// value is shown as is.
		Object v = super.getBindingValue(bctx);
		//数据脱敏
	    return getDesensitizeValue(v,prop);
    }

	protected boolean canRead() {
		return canRead(view, key);
	}

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		beforePostBack(getModel(), getKey());
		super.postBack(value, rowIndex, parentRowIndex);
	}

}
