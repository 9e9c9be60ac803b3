// Stand-in for the host's DecisionOption: one decision an approver can take in a workflow audit node (stored in workflow metadata).
package kd.bos.nocode.restapi.api.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

@DataEntityTypeAttribute(name = "DecisionOption")
public class DecisionOption implements Serializable {

    private static final long serialVersionUID = 1L;
}
