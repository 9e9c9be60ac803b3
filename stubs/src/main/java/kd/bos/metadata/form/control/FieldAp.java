// Stand-in for the host's FieldAp: the designer control of a field; its client map carries the field's editor.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    private static final long serialVersionUID = 1L;

    private String fieldId;
    private Field<?> field;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    protected Map<String, Object> createEditor() {
        return field == null ? new HashMap<>() : field.createEditor();
    }

    /** The field's server editor, keyed by this control. */
    @Override
    protected FieldEdit createRuntimeControl() {
        return field.buildServerEditor();
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "fieldap");
        control.put("editor", createEditor());
        return control;
    }
}
