/*
 * Input node settings: participants and the bill with its fields, each starting as an empty object
 * and replaceable through its setter. Unlike the approval node, it keeps no decision options.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.BillIdAndFieldsInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;

/**
 * An input task: its participants fill in the given fields of the bill. Its ids carry "NoCodeUserTask"
 * (see WfProcessUtils.isUserInputNode).
 */
@DataEntityTypeAttribute(name = "NoCodeUserTask")
public class NoCodeWfNodeUserInput extends NoCodeWfNode {

    private ParticipantInfo participant = new ParticipantInfo();
    private BillIdAndFieldsInfo billInfo = new BillIdAndFieldsInfo();

    @ComplexPropertyAttribute(name = "participant")
    public ParticipantInfo getParticipant() {
        return participant;
    }

    /**
     * Either setter stores null as given, dropping the empty default, so the matching getter then
     * returns null.
     */
    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }

    @ComplexPropertyAttribute(name = "billInfo")
    public BillIdAndFieldsInfo getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(BillIdAndFieldsInfo billInfo) {
        this.billInfo = billInfo;
    }
}
