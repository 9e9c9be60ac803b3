/*
 * Defines a reference field that is preset to one fixed target form and display list. It builds a
 * NoCodeModifierProp tagged with this class name, adds its own comparison groups after the parent
 * setup, and extends the parent editor map with the shared editor setup.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.RefBillProp;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeModifierProp;
import kd.bos.nocode.metadata.INoCodeModifierField;
import kd.bos.nocode.metadata.INoCodeUserField;

@DataEntityTypeAttribute(name = "NoCodeModifierField")
public class NoCodeModifierField extends NoCodeRefBillField implements INoCodeModifierField, INoCodeUserField {

	private static final long serialVersionUID = 2803382294839282924L;
	
	/**
	 * Sets billEntityId and billEntityIdEx to the same id directly rather than through a
	 * comma-list setter, and fixes the display list to five properties.
	 */
	public NoCodeModifierField() {
		super();
		super.setBillEntityId("68bde9ca00000eac");
		super.billEntityIdEx = "68bde9ca00000eac";
		super.propsDisplay = "name,number,gender,phone,email";
	}

	@Override
	protected RefBillProp createDynamicProperty() {
		NoCodeModifierProp prop = new NoCodeModifierProp();
		prop.setPropsDisplay(this.getPropsDisplay());
		prop.setCustomProperty("_FieldType_", NoCodeModifierField.class.getSimpleName());
		return prop;
	}

	@Override
	protected void setDynamicProperty(RefBillProp prop) {
		super.setDynamicProperty(prop);
		// Runs after the parent setup, so this is the last comparison-group value set on the
		// property.
		prop.setCompareGroupID("0,1,3,5,7");
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		FieldCreateEditorHelper.setupEditor(this, editor);
		return editor;
	}
}
