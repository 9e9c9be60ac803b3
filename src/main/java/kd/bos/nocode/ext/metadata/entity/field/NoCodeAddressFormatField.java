/*
 * Text-input field for address formatting in no-code forms. It produces a NoCodeAddressFormatProp
 * carrying the field's no-code default value. It tags that property with a compare-group list and
 * its field type name, adds the shared no-code editor settings, and uses NoCodeTextEdit as the
 * server-side editor.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.form.field.NoCodeTextEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeAddressFormatProp;
import kd.bos.nocode.metadata.INoCodeAddressFormatField;

/**
 * 地址格式化：输入框
 * 
 * @see kd.bos.nocode.ext.form.field.NoCodeTextEdit
 */
@DataEntityTypeAttribute(
        name = "NoCodeAddressFormatField"
)
public class NoCodeAddressFormatField extends TextField implements INoCodeAddressFormatField {

    private static final long serialVersionUID = -2804952837033657753L;
    
    /**
     * Persisted as a simple property and copied into the runtime property each time
     * createDynamicProperty builds one.
     */
    private String noCodeDefValue;

    @Override
    public TextProp createDynamicProperty() {
        NoCodeAddressFormatProp prop = new NoCodeAddressFormatProp();
        prop.setNoCodeDefValue(getNoCodeDefValue());
        return prop;
    }

    @Override
    protected void setDynamicProperty(TextProp prop) {
        super.setDynamicProperty(prop);
        // Set after the base call, so this compare-group list replaces any value TextField
        // assigned.
        prop.setCompareGroupID("0,5,9");
        // The _FieldType_ custom property records the simple class name, NoCodeAddressFormatField,
        // on the runtime property.
        prop.setCustomProperty("_FieldType_", NoCodeAddressFormatField.class.getSimpleName());
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // The shared helper adds its no-code settings on top of the editor map built by TextField.
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    @SimplePropertyAttribute
    public String getNoCodeDefValue(){
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue){
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeTextEdit();
    }

}
