package kd.bos.nocode.ext.metadata.wf;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A connection from one node to another.
 */
@DataEntityTypeAttribute(name = "NoCodeWfEdge")
public class NoCodeWfEdge extends NoCodeWfGraphCell {

    private String sourceId;
    private String targetId;

    @SimplePropertyAttribute(name = "sourceId")
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @SimplePropertyAttribute(name = "targetId")
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
