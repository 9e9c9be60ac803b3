/*
 * Rich-text field for no-code forms built on the plain TextField. Its runtime property is a
 * NoCodeRichTextProp carrying the no-code default value and the _FieldType_ marker, and its client
 * editor map is tagged as rich text. There is no createServerEditor override, so the server editor
 * comes from TextField.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeRichTextProp;

/**
 * 无代码-富文本
 */
@DataEntityTypeAttribute(name = "NoCodeRichTextField")
public class NoCodeRichTextField extends TextField {

    private static final long serialVersionUID = -5203675386735862466L;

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
        NoCodeRichTextProp prop = new NoCodeRichTextProp();
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeRichTextField.class.getSimpleName());
        return prop;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // Putting type after super.createEditor() overrides any type the base class wrote, before
        // the shared no-code settings are added.
        editor.put("type", "richtext");
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }
}
