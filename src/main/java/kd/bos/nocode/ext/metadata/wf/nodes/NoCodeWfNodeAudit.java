/*
 * Approval node settings: participants, the bill and the fields to show, and the decision options.
 * Participant and bill info start as empty objects and can be replaced through setters; the
 * decision list has no setter and is filled in place through its getter.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.BillIdAndFieldsInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.restapi.api.model.DecisionOption;

/**
 * An approval task: its participants decide on the bill shown with the given fields.
 */
@DataEntityTypeAttribute(name = "AuditTask")
public class NoCodeWfNodeAudit extends NoCodeWfNode {

    private ParticipantInfo participant = new ParticipantInfo();
    private BillIdAndFieldsInfo billInfo = new BillIdAndFieldsInfo();
    private List<DecisionOption> decisionOptions = new ArrayList<>();

    @ComplexPropertyAttribute(name = "participant")
    public ParticipantInfo getParticipant() {
        return participant;
    }

    /**
     * A null passed here is stored, and getParticipant then returns null instead of the empty
     * default.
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

    /**
     * Returned by reference, so items a caller adds stay in this node.
     */
    @CollectionPropertyAttribute(name = "decisionOptions", collectionItemPropertyType = DecisionOption.class)
    public List<DecisionOption> getDecisionOptions() {
        return decisionOptions;
    }
}
