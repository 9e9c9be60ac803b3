/*
 * Bill-number field for no-code forms that swaps in no-code types at each build step: the runtime
 * property, the server editor and the client editor map. The editor map receives the shared
 * no-code settings from FieldCreateEditorHelper after the base class has filled it.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.nocode.ext.form.field.NoCodeTextEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeBillNoProp;

/**
 * 无代码-编号（系统字段，单据编号）
 */
@DataEntityTypeAttribute(name = "NoCodeBillNoField")
public class NoCodeBillNoField extends BillNoField {

    private static final long serialVersionUID = 6215043785541312048L;

    @Override
    protected TextProp createDynamicProperty() {
        NoCodeBillNoProp prop = new NoCodeBillNoProp();
        // Marks the property with this design class's simple name under the _FieldType_ key.
        prop.setCustomProperty("_FieldType_", NoCodeBillNoField.class.getSimpleName());
        return prop;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeTextEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }
}
