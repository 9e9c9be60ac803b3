/*
 * Defines a display-only text block for no-code pages: its content is stored as a string, sent to
 * the client editor under the page type "gtd", and carried on the runtime property as that
 * property's no-code default value. Change-tracking flags from IFieldTypeChangeSupport are kept in
 * plain fields, and the database type code is overridden.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.form.field.NoCodeTextEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeGraphicDisplayProp;
import kd.bos.nocode.metadata.INoCodeGraphicDisplayField;

/**
 * 低代码图文 ----- 文本展示
 */
@DataEntityTypeAttribute(name = "NoCodeGraphicDisplayField")
public class NoCodeGraphicDisplayField extends TextField implements INoCodeGraphicDisplayField, IFieldTypeChangeSupport {

    private static final long serialVersionUID = 3744285440456080977L;

    /**
     * 内容
     */
    private String content = "";

    @SimplePropertyAttribute(name = "Content")
    @DefaultValueAttribute("")
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // The helper runs before content and type are added, so these two keys replace any value
        // it writes under the same names.
        FieldCreateEditorHelper.setupEditor(this, editor);
        editor.put("content", getContent());
        // 声明页面类型
        editor.put("type", "gtd");
        return editor;
    }


    @Override
    public TextProp createDynamicProperty() {
        // The configured content is carried on the property as its no-code default value, tagged
        // with this class name under _FieldType_.
        NoCodeGraphicDisplayProp prop = new NoCodeGraphicDisplayProp();
        prop.setNoCodeDefValue(getContent());
        prop.setCustomProperty("_FieldType_", NoCodeGraphicDisplayField.class.getSimpleName());
        return prop;
    }

    @Override
    protected FieldEdit createServerEditor() {
        // Forwards this field's sensitive-info flag to the server editor.
        NoCodeTextEdit edit = new NoCodeTextEdit();
        edit.setSensitiveInfo(this.isSensitiveInfo());
        return edit;
    }

    private boolean isFieldTypeChanged = false; //字段或类型是否有变更
    private String modifyFlag;//字段变更是类型变更，修改字段长度等

    @Override
    public boolean isFieldTypeChanged() {
        return isFieldTypeChanged;
    }

    @Override
    public void setFieldTypeChanged(boolean isChanged) {
        this.isFieldTypeChanged = isChanged;
    }

    @Override
    public String getModifyFlag() {
        return modifyFlag;
    }

    @Override
    public void setModifyFlag(String flag) {
        this.modifyFlag = flag;
    }


    /**
     * Returns the fixed code 2011 instead of the text field's own column type;
     * NoCodeImageUploadField returns the same code.
     */
    @Override
    public int getFieldDBType() {
        return 2011;
    }
}
