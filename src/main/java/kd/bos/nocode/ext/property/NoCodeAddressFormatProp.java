/*
 * Address text field for the no-code designer. It keeps a configurable default as a plain string
 * and applies it through the shared calcDefaultValue helper of NoCodeProp when a row is
 * initialised. It also reports that it cannot take part in Qing analysis.
 */
package kd.bos.nocode.ext.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.nocode.ext.property.annotations.PropInfo;

@PropInfo(name = "地址")
public class NoCodeAddressFormatProp extends TextProp implements NoCodeProp {

	private static final long serialVersionUID = -4138479022522176378L;
	/**
	 * Default text that getNoCodeDefValue hands to calcDefaultValue; it stays null until the
	 * setter runs.
	 */
	private String noCodeDefValue;

	@Override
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
	public boolean isSupportQingAnalysis(){
		return false;
	}
}
