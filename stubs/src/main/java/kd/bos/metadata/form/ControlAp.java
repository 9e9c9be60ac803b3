// Stand-in for the host's ControlAp: the designer element of a form control (index, visibility, tips, custom properties) and its client map.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetadataSerializer;

public abstract class ControlAp<T extends Control> extends AbstractElement {
    private static final long serialVersionUID = 1L;

    private int index;
    private boolean invisible;
    private LocaleString ctlTips;
    private final Map<String, Object> customProperties = new HashMap<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public LocaleString getCtlTips() {
        return ctlTips;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    /** The client description of the control. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", getKey());
        control.put("name", getName());
        control.put("vi", !invisible);
        return control;
    }

    /** The runtime control this designer control stands for. */
    protected abstract T createRuntimeControl();

    /** Builds the runtime control of this designer control (what the host calls when it opens a form), with this control's id and key. */
    public T buildRuntimeControl() {
        T control = createRuntimeControl();
        control.setId(getId());
        control.setKey(getKey());
        return control;
    }

    /** Writes this control's design data into the client design metadata. */
    public void buildDesignMeta(Map<String, Object> clientMeta, MetadataSerializer ser) {
        ser.serializeToMap(this, clientMeta);
        clientMeta.put("Index", index);
        clientMeta.put("Invisible", invisible);
    }
}
