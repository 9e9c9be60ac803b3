/*
 * Single-line text field for no-code forms, configured by a validation type, a unique flag, a
 * data-masking JSON string and a default value. All four are copied onto a NoCodeTextProp at build
 * time. The validation type also picks the server editor (email, phone or plain text) and is sent
 * as textValidType to the client. The isUrl, isEMail, isPhone and isIdCard checks count a type
 * only when RegExpEnum.of resolves the string to that exact constant.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.nocode.ext.constant.RegExpEnum;
import kd.bos.nocode.ext.form.field.NoCodeEmailEdit;
import kd.bos.nocode.ext.form.field.NoCodeTelephoneEdit;
import kd.bos.nocode.ext.form.field.NoCodeTextEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeTextProp;

/**
 * 无代码-单行文本
 */
@DataEntityTypeAttribute(name = "NoCodeTextField")
public class NoCodeTextField extends TextField {

    private static final long serialVersionUID = -1939261447725014547L;

    /**
     * 文本校验类型：none、url、email、phone、idcard（见RegExpEnum）
     */
    private String textValidType = "none";

    /**
     * 值唯一
     */
    private boolean unique = false;

    /**
     * 数据脱敏设置（JSON，含maskType）
     */
    private String dataMasking;

    private String noCodeDefValue;

    @SimplePropertyAttribute(name = "TextValidType")
    @DefaultValueAttribute("none")
    public String getTextValidType() {
        return textValidType;
    }

    public void setTextValidType(String textValidType) {
        this.textValidType = textValidType;
    }

    @SimplePropertyAttribute(name = "Unique")
    @DefaultValueAttribute("false")
    public boolean getUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * Stored here as a single string; this class does not read its contents.
     */
    @SimplePropertyAttribute(name = "DataMasking")
    public String getDataMasking() {
        return dataMasking;
    }

    public void setDataMasking(String dataMasking) {
        this.dataMasking = dataMasking;
    }

    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    public boolean isUrl() {
        return isValidType(RegExpEnum.URL);
    }

    public boolean isEMail() {
        return isValidType(RegExpEnum.EMAIL);
    }

    public boolean isPhone() {
        return isValidType(RegExpEnum.PHONE);
    }

    public boolean isIdCard() {
        return isValidType(RegExpEnum.ID_CARD);
    }

    /**
     * RegExpEnum.of returns an Optional, and the filter keeps it only if it equals the requested
     * constant. An empty result, as for a string RegExpEnum.of does not resolve, gives false.
     */
    private boolean isValidType(RegExpEnum type) {
        return RegExpEnum.of(getTextValidType()).filter(type::equals).isPresent();
    }

    @Override
    protected TextProp createDynamicProperty() {
        NoCodeTextProp prop = new NoCodeTextProp();
        prop.setTextValidType(getTextValidType());
        prop.setUnique(getUnique());
        prop.setDataMasking(getDataMasking());
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeTextField.class.getSimpleName());
        return prop;
    }

    /**
     * 按校验类型生成编辑器：邮箱、电话号码各有专用编辑器，其余为文本编辑器
     */
    @Override
    protected FieldEdit createServerEditor() {
        // Only email and phone get dedicated server editors; url, idcard and none all fall through
        // to NoCodeTextEdit.
        if (isEMail()) {
            return new NoCodeEmailEdit();
        }
        if (isPhone()) {
            return new NoCodeTelephoneEdit();
        }
        return new NoCodeTextEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // textValidType is put unconditionally, so the client receives the key whatever its value,
        // including "none".
        editor.put("textValidType", getTextValidType());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }
}
