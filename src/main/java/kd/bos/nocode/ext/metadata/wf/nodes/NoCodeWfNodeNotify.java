package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;

/**
 * Sends a message with a title and content to its participants.
 */
@DataEntityTypeAttribute(name = "NotifyTask")
public class NoCodeWfNodeNotify extends NoCodeWfNode {

    private ParticipantInfo participant = new ParticipantInfo();
    private String title;
    private String content;

    @ComplexPropertyAttribute(name = "participant")
    public ParticipantInfo getParticipant() {
        return participant;
    }

    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }

    @SimplePropertyAttribute(name = "title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SimplePropertyAttribute(name = "content")
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
