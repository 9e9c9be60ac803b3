package kd.bos.nocode.ext.metadata.wf;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * A connection from one node to another.
 */
@DataEntityTypeAttribute(name = "NoCodeWfEdge")
public class NoCodeWfEdge extends NoCodeWfGraphCell {
}
