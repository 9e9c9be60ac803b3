package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * The trigger of a process: the form it watches and the kind of event (fireType, see WfConsts.FireTypeEnum).
 */
@DataEntityTypeAttribute(name = "StartTask")
public class NoCodeWfNodeStart extends NoCodeWfNode {

    private String formId;
    private String fireType;

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(name = "fireType")
    public String getFireType() {
        return fireType;
    }

    public void setFireType(String fireType) {
        this.fireType = fireType;
    }
}
