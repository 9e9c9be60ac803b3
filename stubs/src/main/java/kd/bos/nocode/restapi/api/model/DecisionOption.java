// Stand-in for the host's DecisionOption: one decision an approver can take in a workflow audit node (stored in workflow metadata).
package kd.bos.nocode.restapi.api.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "DecisionOption")
public class DecisionOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;

    @SimplePropertyAttribute(name = "Number")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(name = "Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
