/*
 * Static conversion between NoCodeWfMetaData and JSON-style maps or strings, plus lookup of a
 * flow's start and end nodes. The serialize and deserialize methods each create a new
 * DcJsonSerializer over one shared binder. That binder is built lazily on first use from the data
 * entity types of the flow model, its nodes, edges and setting classes. The node lookups scan the
 * node list in order and throw a KDBizException when the wanted node type is missing.
 */
package kd.bos.nocode.ext.metadata.wf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.wf.edges.NoCodeWfSequenceEdge;
import kd.bos.nocode.ext.metadata.wf.info.BillIdAndFieldsInfo;
import kd.bos.nocode.ext.metadata.wf.info.CalcSettingItem;
import kd.bos.nocode.ext.metadata.wf.info.ParameterSetting;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;
import kd.bos.nocode.ext.metadata.wf.info.RequestBody;
import kd.bos.nocode.ext.metadata.wf.info.UpdateSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeApiInvoke;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCustomJson;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParam;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParams;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;
import kd.bos.nocode.restapi.api.model.DecisionOption;

public class NoCodeWfMetaHelper {

    /**
     * Built once by getDcBinder and reused by every serializer this class creates.
     */
    private static ListDcxmlBinder binder;

    /**
     * Private constructor: the class only offers static methods.
     */
    private NoCodeWfMetaHelper() {

    }

    /**
     * Synchronized, so the null check and build run under the class lock. Concurrent first calls
     * build the binder only once. Later calls return the same instance.
     */
    private static synchronized DcBinder getDcBinder() {
        if (binder == null) {
            // Registers the ORM data entity types of the flow metadata, graph cell, base node,
            // every node subtype listed, both edge types, and the participant, parameter,
            // calculation and update setting classes.
            List<IDataEntityType> dts = new ArrayList<>(64);
            dts.add(OrmUtils.getDataEntityType(NoCodeWfMetaData.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfGraphCell.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNode.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeStart.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeNotify.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeEnd.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeAudit.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeCalculate.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeApiInvoke.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeCustomJson.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeQueryData.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeUpdateBill.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeNewBill.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeGateway.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeJudge.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeUserInput.class));
            dts.add(OrmUtils.getDataEntityType(ParticipantItem.class));
            dts.add(OrmUtils.getDataEntityType(BillIdAndFieldsInfo.class));
            dts.add(OrmUtils.getDataEntityType(ParticipantInfo.class));
            dts.add(OrmUtils.getDataEntityType(DecisionOption.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfEdge.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfSequenceEdge.class));
            dts.add(OrmUtils.getDataEntityType(InParam.class));
            dts.add(OrmUtils.getDataEntityType(InParams.class));
            dts.add(OrmUtils.getDataEntityType(CalcSettingItem.class));
            dts.add(OrmUtils.getDataEntityType(UpdateSettingItem.class));
            dts.add(OrmUtils.getDataEntityType(NoCodeWfNodeAutoMicroSrv.class));
            dts.add(OrmUtils.getDataEntityType(RequestBody.class));
            dts.add(OrmUtils.getDataEntityType(ParameterSetting.class));
            binder = new ListDcxmlBinder(false, dts);
        }
        return binder;
    }

    public static NoCodeWfMetaData deserializeFromMap(Map<String, Object> jsonMap, Object entity) {
        DcJsonSerializer ser = new DcJsonSerializer(getDcBinder());
        // Uses the same locale setting as serializeToMap, so both directions treat locale values
        // alike.
        ser.setIsLocaleValueFull(true);
        // The entity argument is passed to the serializer unchanged. The result is cast to
        // NoCodeWfMetaData, so a map describing another type fails with ClassCastException.
        return (NoCodeWfMetaData) ser.deserializeFromMap(jsonMap, entity);
    }

    public static Map<String, Object> serializeToMap(Object metaData) {
        DcJsonSerializer ser = new DcJsonSerializer(getDcBinder());
        ser.setIsLocaleValueFull(true);
        // Passes null as the serializer's second argument.
        return ser.serializeToMap(metaData, null);
    }

    public static String serializeToString(Object metaData) {
        Map<String, Object> map = serializeToMap(metaData);
        // Builds the map with serializeToMap, then renders it to a JSON string.
        return SerializationUtils.toJsonString(map);
    }

    public static NoCodeWfNodeStart getStartNode(NoCodeWfMetaData ncMetaData) {
        // isInstance also accepts subclasses of the start node. findFirst returns the earliest in
        // list order.
        Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream().filter(NoCodeWfNodeStart.class::isInstance).findFirst();
        if (first.isPresent()) {
            return (NoCodeWfNodeStart) first.get();
        }
        // A flow without any start node is rejected with a localized "trigger node is empty"
        // error.
        throw new KDBizException(ResManager.loadKDString("触发节点为空","NoCodeWfMetaHelper_0","bos-nocode-ext"));
    }

    public static NoCodeWfNodeEnd getEndNode(NoCodeWfMetaData ncMetaData) {
        // Same scan as getStartNode, but for end nodes, again taking the first in list order.
        Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream().filter(NoCodeWfNodeEnd.class::isInstance).findFirst();
        if (first.isPresent()) {
            return (NoCodeWfNodeEnd) first.get();
        }
        // Throws a localized "end node is empty" error when the list holds no end node.
        throw new KDBizException(ResManager.loadKDString("结束节点为空","NoCodeWfMetaHelper_1","bos-nocode-ext"));
    }

}
