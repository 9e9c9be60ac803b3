package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * One input parameter handed to the micro service that runs an automatic node.
 */
@DataEntityTypeAttribute(name = "InParam")
public class InParam {
}
