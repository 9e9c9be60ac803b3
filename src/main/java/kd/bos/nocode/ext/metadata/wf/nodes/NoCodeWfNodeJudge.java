package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * One branch of a condition: the nodes after it run when the filter holds.
 */
@DataEntityTypeAttribute(name = "JudgeTask")
public class NoCodeWfNodeJudge extends NoCodeWfNode {

    private List<Map<String, Object>> filter = new ArrayList<>();
    private String expression;

    @SimplePropertyAttribute(name = "filter")
    public List<Map<String, Object>> getFilter() {
        return filter;
    }

    public void setFilter(List<Map<String, Object>> filter) {
        this.filter = filter;
    }

    @SimplePropertyAttribute(name = "expression")
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
