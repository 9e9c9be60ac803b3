/*
 * In-memory model of a no-code workflow: identity fields plus lists of nodes and the edges that
 * connect them. Node and edge lists have no setters, so callers add to the returned lists.
 * initDefaultStartNode appends a start node whose parent id is this flow's id, so the id should be
 * set before it is called. The publish flag is kept out of Jackson JSON output.
 */
package kd.bos.nocode.ext.metadata.wf;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;

public class NoCodeWfMetaData implements Serializable {

    private static final long serialVersionUID = -5999578718273469263L;
    // 流程元数据ID，作为节点的父ID
    private String Id = null;
    // 标识(唯一编码)
    private String key = null;
    // 流程名称
    private String name = null;
    // 组织单元ID
    private String orgUnitId = null;
    // 流程实例ID
    private String procInstId = null;

    /**
     * Workflow nodes in insertion order. NoCodeWfMetaHelper's node lookups return the first match
     * in this order.
     */
    private List<NoCodeWfNode> nodes = new ArrayList<>();
    // 节点间的连接线
    private List<NoCodeWfEdge> edges = new ArrayList<>();
    /**
     * Marks that a new version should be published. Its getter is ignored by Jackson.
     */
    private boolean needPublishNewVersion = false;

    @SimplePropertyAttribute(name = "id")
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @SimplePropertyAttribute(name = "key")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @CollectionPropertyAttribute(name = "nodes", collectionItemPropertyType = NoCodeWfNode.class)
    public List<NoCodeWfNode> getNodes() {
        return nodes;
    }

    @CollectionPropertyAttribute(name = "edges", collectionItemPropertyType = NoCodeWfEdge.class)
    public List<NoCodeWfEdge> getEdges() {
        return edges;
    }

    @SimplePropertyAttribute(name = "orgUnitId")
    public String getOrgUnitId() {
        return orgUnitId;
    }

    public void setOrgUnitId(String orgUnitId) {
        this.orgUnitId = orgUnitId;
    }

    @SimplePropertyAttribute(name = "procInstId")
    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    /**
     * Each call appends another start node. Calling it twice leaves two, and getStartNode in
     * NoCodeWfMetaHelper returns the earlier one.
     */
    public NoCodeWfNodeStart initDefaultStartNode(){
        NoCodeWfNodeStart node = new NoCodeWfNodeStart();
        node.setName(WfConsts.getNodeStartType());
        // Copies the current id, which is null if setId has not run yet.
        node.setParentId(this.getId());
        // The new start node fires on NEWSUBMIT.
        node.setFireType(WfConsts.FireTypeEnum.NEWSUBMIT.getCode());
        this.getNodes().add(node);
        return node;
    }

    @JsonIgnore
    public boolean isNeedPublishNewVersion() {
        return needPublishNewVersion;
    }

    public void setNeedPublishNewVersion(boolean needPublishNewVersion) {
        this.needPublishNewVersion = needPublishNewVersion;
    }
}
