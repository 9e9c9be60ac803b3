/*
 * Creation-date field for no-code forms. It creates a NoCodeCreateDateProp tagged with its field
 * type name, adds the shared no-code editor settings, reports no lock and uses a fixed format
 * type.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.businessfield.CreateDateField;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeCreateDateProp;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.metadata.INoCodeCreateDateField;

@DataEntityTypeAttribute(
        name = "NoCodeCreateDateField"
)
public class NoCodeCreateDateField extends CreateDateField implements INoCodeCreateDateField, IDateFormatSupport {
    private static final long serialVersionUID = -3603005452699133588L;


    @Override
    public DateTimeProp createDynamicProperty() {
        NoCodeCreateDateProp prop = new NoCodeCreateDateProp();
        // The _FieldType_ custom property records NoCodeCreateDateField on the runtime property.
        prop.setCustomProperty("_FieldType_", NoCodeCreateDateField.class.getSimpleName());
        return prop;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    @Override
    public String getLock() {
        // Returns null instead of any inherited lock setting.
        return null;
    }
    public String getFormatType() {
        // The format type is fixed to "0" for this field; no stored setting changes it.
        return "0";
    }
}
