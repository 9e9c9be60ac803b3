/*
 * Parallel gateway node that adds one free-text parentIds string to the base node fields.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * Parallel gateway: joins the branches named in parentIds (comma-separated) besides parentId.
 */
@DataEntityTypeAttribute(name = "ParallelGateway")
public class NoCodeWfNodeGateway extends NoCodeWfNode {

    /**
     * Stored as given, with no split and no check, and null until set; this class does not parse
     * the comma-separated ids.
     */
    private String parentIds;

    @SimplePropertyAttribute(name = "parentIds")
    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }
}
