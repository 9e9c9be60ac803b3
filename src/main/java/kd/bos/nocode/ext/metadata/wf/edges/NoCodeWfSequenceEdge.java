package kd.bos.nocode.ext.metadata.wf.edges;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfEdge;

/**
 * Sequence flow between two nodes.
 */
@DataEntityTypeAttribute(name = "SequenceFlow")
public class NoCodeWfSequenceEdge extends NoCodeWfEdge {
}
