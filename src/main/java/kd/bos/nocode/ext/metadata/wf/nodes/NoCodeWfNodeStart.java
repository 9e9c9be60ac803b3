package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * The trigger of a process: the kind of event (fireType, see WfConsts.FireTypeEnum).
 */
@DataEntityTypeAttribute(name = "StartTask")
public class NoCodeWfNodeStart extends NoCodeWfNode {

    private String fireType;

    @SimplePropertyAttribute(name = "fireType")
    public String getFireType() {
        return fireType;
    }

    public void setFireType(String fireType) {
        this.fireType = fireType;
    }
}
