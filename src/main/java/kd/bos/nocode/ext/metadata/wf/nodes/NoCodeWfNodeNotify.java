/*
 * Notify node settings: only a participant holder, which starts as an empty ParticipantInfo so its
 * item list can be read before anything is set.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;

/**
 * Sends a message to its participants.
 */
@DataEntityTypeAttribute(name = "NotifyTask")
public class NoCodeWfNodeNotify extends NoCodeWfNode {

    private ParticipantInfo participant = new ParticipantInfo();

    @ComplexPropertyAttribute(name = "participant")
    public ParticipantInfo getParticipant() {
        return participant;
    }

    /**
     * A null stored here replaces that default, and the getter then returns null.
     */
    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }
}
