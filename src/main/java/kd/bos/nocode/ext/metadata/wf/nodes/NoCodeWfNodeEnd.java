package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * The end of a process; it holds no settings of its own.
 */
@DataEntityTypeAttribute(name = "EndTask")
public class NoCodeWfNodeEnd extends NoCodeWfNode {
}
