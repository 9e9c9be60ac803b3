/*
 * Multi-line text field for no-code forms, with each build step replaced by its no-code version.
 * It produces a NoCodeTextAreaProp holding the no-code default value and the _FieldType_ marker,
 * and a NoCodeTextAreaEdit on the server. The client editor map is typed "textarea" before the
 * shared FieldCreateEditorHelper settings are applied.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.form.field.NoCodeTextAreaEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeTextAreaProp;

/**
 * 无代码-多行文本
 */
@DataEntityTypeAttribute(name = "NoCodeTextAreaField")
public class NoCodeTextAreaField extends TextField {

    private static final long serialVersionUID = 3157352896414470263L;

    private String noCodeDefValue;

    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    protected TextProp createDynamicProperty() {
        NoCodeTextAreaProp prop = new NoCodeTextAreaProp();
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeTextAreaField.class.getSimpleName());
        return prop;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeTextAreaEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // Written after super.createEditor(), so "textarea" replaces any type key the base class
        // set. This keeps the client control in line with NoCodeTextAreaEdit on the server.
        editor.put("type", "textarea");
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }
}
