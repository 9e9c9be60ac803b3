// Stand-in for the host's FormAp: the root control of a form; its client map holds the form's top-level controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.control.Control;

public class FormAp extends ControlAp<Control> {
    private static final long serialVersionUID = 1L;

    protected FormMetadata formMetadata;

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Control();
    }

    protected String getModelType() {
        return "DynamicFormModel";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "form");
        control.put("modelType", getModelType());
        List<Map<String, Object>> items = new ArrayList<>();
        if (formMetadata != null) {
            for (ControlAp<?> ap : formMetadata.getItems()) {
                if (ap != this && Objects.equals(ap.getParentId(), getId())) {
                    items.add(ap.createControl());
                }
            }
        }
        control.put("items", items);
        return control;
    }

    /** Adds the runtime document of this form, built from its client map. */
    public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
        String number = formMetadata != null ? formMetadata.getKey() : getKey();
        metas.add(new RuntimeFormMeta(getId(), number, createControl()));
    }
}
