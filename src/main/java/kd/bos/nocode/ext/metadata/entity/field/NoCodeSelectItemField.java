/*
 * Option field for no-code forms that switches between single- and multi-select on one boolean.
 * The multi flag picks three things: the runtime property (NoCodeComboProp, or NoCodeMulComboProp
 * with min and max counts from dataRange); the server editor (NoCodeComboEdit or
 * NoCodeMulComboEdit); and, in the client editor map, the "mulcombo" type plus the range. All
 * three follow the same flag, so they stay in agreement when it changes.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.nocode.ext.form.field.NoCodeComboEdit;
import kd.bos.nocode.ext.form.field.NoCodeMulComboEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeComboProp;
import kd.bos.nocode.ext.property.NoCodeMulComboProp;

/**
 * 无代码-选项（单选或多选）
 */
@DataEntityTypeAttribute(name = "NoCodeSelectItemField")
public class NoCodeSelectItemField extends ComboField {

    private static final long serialVersionUID = -4462542708806380735L;

    /**
     * 是否多选
     */
    private boolean multi = false;

    /**
     * 多选时可选数量范围
     */
    private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "100");

    private String noCodeDefValue;

    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("false")
    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    @ComplexPropertyAttribute(name = "DataRange")
    public NoCodeDataRangeField getDataRange() {
        return dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    /**
     * 单选生成NoCodeComboProp，多选生成带数量范围的NoCodeMulComboProp
     */
    @Override
    protected ComboProp createDynamicProperty() {
        // NoCodeMulComboProp is assignable to this NoCodeComboProp variable. That lets the default
        // value and _FieldType_ be set once, after the branch, for both modes.
        NoCodeComboProp prop;
        if (isMulti()) {
            NoCodeMulComboProp mulProp = new NoCodeMulComboProp();
            if (getDataRange() != null) {
                // Counts are parsed only from non-empty strings; a null or empty end leaves that
                // count at the property's own default. A non-numeric string makes Integer.parseInt
                // throw NumberFormatException out of this method. With the default range "0" to
                // "100", the counts become 0 and 100.
                if (StringUtils.isNotEmpty(getDataRange().getMin())) {
                    mulProp.setMinCount(Integer.parseInt(getDataRange().getMin()));
                }
                if (StringUtils.isNotEmpty(getDataRange().getMax())) {
                    mulProp.setMaxCount(Integer.parseInt(getDataRange().getMax()));
                }
            }
            prop = mulProp;
        } else {
            prop = new NoCodeComboProp();
        }
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeSelectItemField.class.getSimpleName());
        return prop;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return isMulti() ? new NoCodeMulComboEdit() : new NoCodeComboEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // In single-select mode the base editor type is kept and no dataRange is sent; multi is
        // written in both modes.
        if (isMulti()) {
            editor.put("type", "mulcombo");
            editor.put("dataRange", getDataRange());
        }
        editor.put("multi", isMulti());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }
}
