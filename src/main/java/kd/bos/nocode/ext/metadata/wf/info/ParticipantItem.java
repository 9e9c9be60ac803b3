package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * One participant of a node: a user, role or org, or a variable naming one.
 */
@DataEntityTypeAttribute(name = "ParticipantItem")
public class ParticipantItem {
}
