package kd.bos.nocode.ext.metadata.wf;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A node of the workflow graph. parentId is the node it follows (the process id for the first node).
 */
@DataEntityTypeAttribute(name = "NoCodeWfNode")
public class NoCodeWfNode extends NoCodeWfGraphCell {

    private String name;
    private String parentId;

    @SimplePropertyAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "parentId")
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
