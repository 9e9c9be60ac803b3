package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * One branch of a condition.
 */
@DataEntityTypeAttribute(name = "JudgeTask")
public class NoCodeWfNodeJudge extends NoCodeWfNode {
}
