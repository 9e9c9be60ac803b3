package kd.bos.nocode.ext.metadata.wf.edges;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfEdge;

/**
 * Sequence flow between two nodes; it is taken when its condition is blank or holds.
 */
@DataEntityTypeAttribute(name = "SequenceFlow")
public class NoCodeWfSequenceEdge extends NoCodeWfEdge {

    private String conditionExpression;

    @SimplePropertyAttribute(name = "conditionExpression")
    public String getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }
}
