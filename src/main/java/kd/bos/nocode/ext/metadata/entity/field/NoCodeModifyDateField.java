/*
 * Defines a modification-date field that produces a NoCodeModifyDateProp, sets its comparison
 * groups and class-name tag after the parent setup, and adds the shared editor setup to the parent
 * editor map.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.businessfield.ModifyDateField;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeModifyDateProp;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.metadata.INoCodeModifyDateField;

@DataEntityTypeAttribute(name = "NoCodeModifyDateField")
public class NoCodeModifyDateField extends ModifyDateField implements INoCodeModifyDateField, IDateFormatSupport {

	private static final long serialVersionUID = -6516619121482528665L;

	@Override
	public DateTimeProp createDynamicProperty() {
		return new NoCodeModifyDateProp();
	}

	@Override
	protected void setDynamicProperty(DateTimeProp prop) {
		super.setDynamicProperty(prop);
		prop.setCompareGroupID("0,4,5,6");
		// The tag is written on the property built by createDynamicProperty, so it records this
		// subclass's simple name.
		prop.setCustomProperty("_FieldType_", NoCodeModifyDateField.class.getSimpleName());
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		FieldCreateEditorHelper.setupEditor(this, editor);
		return editor;
	}

	public String getLock() {
		return null;
	}

	/**
	 * Every instance reports format type "0", and nothing here changes it.
	 */
	public String getFormatType() {
		return "0";
	}
}
