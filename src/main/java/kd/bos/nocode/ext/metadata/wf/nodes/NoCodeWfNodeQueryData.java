package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * Looks up the bills of a form (see WfConsts.QueryResultEnum for its result).
 */
@DataEntityTypeAttribute(name = "QueryDataTask")
public class NoCodeWfNodeQueryData extends NoCodeWfNode {
}
