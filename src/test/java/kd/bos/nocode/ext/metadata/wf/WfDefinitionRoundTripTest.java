/*
 * Round-trips a workflow definition through NoCodeWfMetaHelper's string serializer and map
 * deserializer. The definition has start, audit, micro-service, API, gateway, custom-JSON and end
 * nodes plus a sequence edge. The test checks that each node comes back as its own class with its
 * settings, and that the map form serializes to the same JSON as the text form. A second test
 * checks that looking up a missing start or end node raises a KDBizException.
 */
package kd.bos.nocode.ext.metadata.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.wf.edges.NoCodeWfSequenceEdge;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeApiInvoke;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCustomJson;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

/** A workflow definition through NoCodeWfMetaHelper's JSON and back. */
class WfDefinitionRoundTripTest {

    @Test
    void definitionSurvivesRoundTripWithSettings() {
        NoCodeWfMetaData meta = new NoCodeWfMetaData();
        meta.setId("proc1");
        meta.setName("leave");
        // initDefaultStartNode puts the start node into the nodes; after the round trip it comes
        // first, reports the process id "proc1" as its parent and has fire type "newSubmit".
        meta.initDefaultStartNode().setId("start");
        NoCodeWfNodeAudit audit = node(new NoCodeWfNodeAudit(), "audit", "start");
        // A bare participant item must come back as a ParticipantItem instance.
        audit.getParticipant().getItems().add(new ParticipantItem());
        NoCodeWfNodeApiInvoke api = node(new NoCodeWfNodeApiInvoke(), "api", "micro");
        api.setApiMode("auth");
        api.setAuthMode("oauth2");
        NoCodeWfNodeGateway gateway = node(new NoCodeWfNodeGateway(), "gw", "audit");
        // The gateway records a second parent, "api", in parentIds, alongside its parentId
        // "audit".
        gateway.setParentIds("api");
        NoCodeWfNodeCustomJson custom = node(new NoCodeWfNodeCustomJson(), "json", "gw");
        // A source row as a raw map: name "code" with the fixed value "A1", read back through
        // getCustomJsonRowList after the round trip.
        custom.getSourceData().add(Map.of("name", "code", "value", Map.of("type", "value", "value", "A1")));
        NoCodeWfSequenceEdge edge = new NoCodeWfSequenceEdge();
        edge.setId("e1");
        meta.getEdges().add(edge);
        // The nodes are added in this order after the start node, and the expected id list keeps
        // that order.
        meta.getNodes().addAll(Arrays.asList(audit, node(new NoCodeWfNodeAutoMicroSrv(), "micro", "audit"), api, gateway,
                custom, node(new NoCodeWfNodeEnd(), "end", "json")));

        String json = NoCodeWfMetaHelper.serializeToString(meta);
        // The JSON text is parsed to a map before deserializing; the second argument is null.
        NoCodeWfMetaData back = NoCodeWfMetaHelper.deserializeFromMap(JSON.parseObject(json), null);

        List<NoCodeWfNode> nodes = back.getNodes();
        // The node order survives serialization: the start node first, then the others in the
        // order they were added.
        assertEquals(Arrays.asList("start", "audit", "micro", "api", "gw", "json", "end"), nodes.stream().map(NoCodeWfNode::getId).toList());
        NoCodeWfNodeStart backStart = NoCodeWfMetaHelper.getStartNode(back);
        assertEquals("proc1", backStart.getParentId());
        assertEquals("newSubmit", backStart.getFireType());
        assertInstanceOf(ParticipantItem.class, ((NoCodeWfNodeAudit) nodes.get(1)).getParticipant().getItems().get(0));
        // the base of the custom-JSON node is a registered type of its own
        assertEquals(NoCodeWfNodeAutoMicroSrv.class, nodes.get(2).getClass());
        assertEquals("oauth2", ((NoCodeWfNodeApiInvoke) nodes.get(3)).getAuthMode());
        assertEquals("api", ((NoCodeWfNodeGateway) nodes.get(4)).getParentIds());
        assertEquals("A1", ((NoCodeWfNodeCustomJson) nodes.get(5)).getCustomJsonRowList().get(0).getValue().getValue());
        assertEquals("end", NoCodeWfMetaHelper.getEndNode(back).getId());
        assertInstanceOf(NoCodeWfSequenceEdge.class, back.getEdges().get(0));
        // the map form is the same as the text form
        assertEquals(JSON.parseObject(json), JSON.parseObject(JSON.toJSONString(NoCodeWfMetaHelper.serializeToMap(back))));
    }

    @Test
    void missingStartOrEndNodeIsABusinessError() {
        NoCodeWfMetaData meta = new NoCodeWfMetaData();
        // With no nodes, getStartNode throws. After a default start node is added, getEndNode
        // still throws, because the two lookups are checked separately.
        assertEquals("触发节点为空", assertThrows(KDBizException.class, () -> NoCodeWfMetaHelper.getStartNode(meta)).getMessage());
        meta.initDefaultStartNode();
        assertEquals("结束节点为空", assertThrows(KDBizException.class, () -> NoCodeWfMetaHelper.getEndNode(meta)).getMessage());
    }

    /**
     * Sets the id and parent id and returns the node in its own type, so subclass setters can
     * follow.
     */
    private static <T extends NoCodeWfNode> T node(T node, String id, String parentId) {
        node.setId(id);
        node.setParentId(parentId);
        return node;
    }
}
