/*
 * Single-select option field whose values may be configured items or free text. Reads look a name
 * up among the configured items and, when none matches, fall back to the URL-decoded name. Imports
 * through setDBValue URL-encode the text before storing it, so the two directions mirror each
 * other. It also applies the no-code default value and swaps in NoCodeRequiredValidator when input
 * is required.
 */
package kd.bos.nocode.ext.property;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.utils.URLCodecUtils;

@PropInfo(name = "选项")
public class NoCodeComboProp extends ComboProp implements NoCodeProp, INoCodeComboProp {

	private static final Log logger = LogFactory.getLog(NoCodeComboProp.class);
	private static final long serialVersionUID = 4301567940143060512L;
	private String noCodeDefValue;

	@Override
	public List<ValueMapItem> getFormattedValueMapItemList(String name) {
		// 从valueMapItem中寻找，找到直接返回
		ValueMapItem mapItem = super.getValueMapItemByName(name);
		// With no configured item for the name, an item is built from the decoded name, so the
		// returned list always holds exactly one item.
		if(Objects.isNull(mapItem)){
			name = URLCodecUtils.decode(name);
			mapItem =  new ValueMapItem("",name, new LocaleString(name));
		}
		return Lists.newArrayList(mapItem);
	}

	@Override
	public boolean isEnableNull() {
		return true;
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		if (isMustInput()) {
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), getName(),
					getDisplayName().toString(), getValueComparator());
			validators.add(requiredValidator);
		}
		return validators;
	}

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
	public String getItemByName(String name) {
		String itemName = super.getItemByName(name);
		// A configured item wins; only an unknown or empty match falls back to decoding the raw
		// name.
		if (StringUtils.isNotEmpty(itemName)) {
			return itemName;
		}
		return URLCodecUtils.decode(name);
	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public Object getDBValue(Object value, IDataEntityProperty sourceProp){
		// Null becomes the empty string, so getItemByName never receives null; a non-string value
		// fails the cast.
		String val = value == null ? "" :(String) value;
		return getItemByName(val);
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value) {
		// The no-row form forwards with rowIndex -1, which goes to model.setValue unchanged.
		setDBValue(model,fieldKey,value,-1);
	}

	@Override
	public void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {

		// When NoCodeProp.canSetDBValue rejects the key, the model is left untouched.
		if (!NoCodeProp.canSetDBValue(model, fieldKey)) {
			return;
		}
		// Blank input clears the field instead of storing an encoded empty value.
		if (StringUtils.isBlank(value)) {
			model.setValue(fieldKey, null, rowIndex);
			return;
		}
		String val = value.toString();
		// Line breaks become commas before encoding, so "A\nB" is stored as the encoded form of
		// "A,B".
		val = val.replaceAll("\\n",",");
		value = URLCodecUtils.encode(val);

		model.setValue(fieldKey, value, rowIndex);
	}
}
