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
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCustomJson;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

/** Job W1: a workflow definition through NoCodeWfMetaHelper's JSON and back. */
class WfDefinitionRoundTripTest {

    @Test
    void definitionSurvivesRoundTripWithSettings() {
        NoCodeWfMetaData meta = new NoCodeWfMetaData();
        meta.setId("proc1");
        meta.setName("leave");
        NoCodeWfNodeStart start = meta.initDefaultStartNode();
        start.setId("start");
        start.setFormId("leave_bill");

        NoCodeWfNodeAudit audit = node(new NoCodeWfNodeAudit(), "audit", "start");
        ParticipantItem who = new ParticipantItem();
        who.setType("user");
        who.setValue("42");
        audit.getParticipant().getItems().add(who);
        audit.getBillInfo().setFields(Arrays.asList("days", "reason"));
        NoCodeWfNodeAutoMicroSrv micro = node(new NoCodeWfNodeAutoMicroSrv(), "micro", "audit");
        micro.setServiceName("svc");
        NoCodeWfNodeGateway gateway = node(new NoCodeWfNodeGateway(), "gw", "audit");
        gateway.setParentIds("micro");
        NoCodeWfNodeCustomJson custom = node(new NoCodeWfNodeCustomJson(), "json", "gw");
        custom.getSourceData().add(Map.of("name", "code", "value", Map.of("type", "value", "value", "A1")));
        custom.setTargetValue("body");
        NoCodeWfSequenceEdge edge = new NoCodeWfSequenceEdge();
        edge.setId("e1");
        edge.setSourceId("start");
        edge.setTargetId("audit");
        edge.setConditionExpression("days > 3");
        meta.getEdges().add(edge);
        meta.getNodes().addAll(Arrays.asList(audit, micro, gateway, custom, node(new NoCodeWfNodeEnd(), "end", "json")));

        String json = NoCodeWfMetaHelper.serializeToString(meta);
        NoCodeWfMetaData back = NoCodeWfMetaHelper.deserializeFromMap(JSON.parseObject(json), null);

        assertEquals("proc1", back.getId());
        List<NoCodeWfNode> nodes = back.getNodes();
        assertEquals(Arrays.asList("start", "audit", "micro", "gw", "json", "end"), nodes.stream().map(NoCodeWfNode::getId).toList());
        NoCodeWfNodeStart backStart = NoCodeWfMetaHelper.getStartNode(back);
        assertEquals("proc1", backStart.getParentId());
        assertEquals("newSubmit", backStart.getFireType());
        assertEquals("leave_bill", backStart.getFormId());
        NoCodeWfNodeAudit backAudit = assertInstanceOf(NoCodeWfNodeAudit.class, nodes.get(1));
        assertEquals("42", backAudit.getParticipant().getItems().get(0).getValue());
        assertEquals(Arrays.asList("days", "reason"), backAudit.getBillInfo().getFields());
        // the base of the custom-JSON node is a registered type of its own
        assertEquals(NoCodeWfNodeAutoMicroSrv.class, nodes.get(2).getClass());
        assertEquals("svc", ((NoCodeWfNodeAutoMicroSrv) nodes.get(2)).getServiceName());
        assertEquals("micro", ((NoCodeWfNodeGateway) nodes.get(3)).getParentIds());
        NoCodeWfNodeCustomJson backCustom = (NoCodeWfNodeCustomJson) nodes.get(4);
        assertEquals("A1", backCustom.getCustomJsonRowList().get(0).getValue().getValue());
        assertEquals("body", backCustom.getTargetValue());
        assertEquals("end", NoCodeWfMetaHelper.getEndNode(back).getId());
        NoCodeWfSequenceEdge backEdge = assertInstanceOf(NoCodeWfSequenceEdge.class, back.getEdges().get(0));
        assertEquals("days > 3", backEdge.getConditionExpression());
        assertEquals("audit", backEdge.getTargetId());
        // the map form is the same as the text form
        assertEquals(JSON.parseObject(json), JSON.parseObject(JSON.toJSONString(NoCodeWfMetaHelper.serializeToMap(back))));
    }

    @Test
    void missingStartOrEndNodeIsABusinessError() {
        NoCodeWfMetaData meta = new NoCodeWfMetaData();
        assertEquals("触发节点为空", assertThrows(KDBizException.class, () -> NoCodeWfMetaHelper.getStartNode(meta)).getMessage());
        meta.initDefaultStartNode();
        assertEquals("结束节点为空", assertThrows(KDBizException.class, () -> NoCodeWfMetaHelper.getEndNode(meta)).getMessage());
    }

    private static <T extends NoCodeWfNode> T node(T node, String id, String parentId) {
        node.setId(id);
        node.setParentId(parentId);
        return node;
    }
}
