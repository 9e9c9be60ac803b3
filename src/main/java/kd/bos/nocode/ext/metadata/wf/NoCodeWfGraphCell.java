package kd.bos.nocode.ext.metadata.wf;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Common base of the workflow graph's nodes and edges: each cell is known by its id.
 */
@DataEntityTypeAttribute(name = "NoCodeWfGraphCell")
public class NoCodeWfGraphCell {

    private String id;

    @SimplePropertyAttribute(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
