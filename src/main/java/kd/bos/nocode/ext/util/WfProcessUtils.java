/*
 * Static helpers for a no-code workflow module. They turn process end states into handle-state
 * maps for list and approval views, and load task-list configuration from classpath JSON. They
 * also read a record's workflow lock status, swap special combo codes in expressions, delete
 * temporary forms when a process ends, and collect a node's ancestors in a workflow graph. The
 * methods are mostly independent: handleProcessEndEvent calls deleteTempFormByProcInstId, and
 * getParentNodes builds a parent map with getParentIds before recursing through addParentNodes.
 */
package kd.bos.nocode.ext.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.CommonConstants;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.constant.WfTaskHandleResultEnum;
import kd.bos.nocode.ext.constant.WfProcessStatusEnum;
import kd.bos.nocode.ext.constant.WfTaskTypeEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeApiInvoke;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.restapi.api.model.ApprovalRecord;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Declared abstract and given only static members, so it serves purely as a holder of helper
 * methods.
 */
public abstract class WfProcessUtils {

    /**
     * Groups the calculate, update-data, new-bill, condition-branch and parallel-gateway node
     * classes, filled once by the static block at class load; contains checks compare exact Class
     * objects, so subclasses are not matched.
     */
    public static final Set<Class<?>> terminate = new HashSet<>();

    static {
        //计算节点
        terminate.add(NoCodeWfNodeCalculate.class);
        //修改数据
        terminate.add(NoCodeWfNodeUpdateBill.class);
        //新增单据
        terminate.add(NoCodeWfNodeNewBill.class);
        //条件分支
        terminate.add(NoCodeWfNodeJudge.class);
        //并发网关
        terminate.add(NoCodeWfNodeGateway.class);
    }

    /**
     * When an exception-terminated process carries an error message containing this key, both
     * status methods report it as finished normally instead of as an exception.
     */
    public static final String BOS_WF_RUNTIME_NO_OUTGOING_SEQUENCE_ERROR = "bos.wf.runtime.noOutgoingSequenceError";

    /**
     * Keys of the two-entry maps returned by both status methods.
     */
    private static final String HANDLE_STATE = "handleState";
    private static final String HANDLE_STATE_DESC = "handleStateDesc";

    private static final Log logger = LogFactory.getLog(WfProcessUtils.class);

    /**
     * While running, the state is the current activity id and the description is the localized
     * in-progress prefix plus the activity name (a blank name adds nothing). Once ended, endType
     * is compared with the status enum ids. For example, endType equal to EXCEPTION_TERMINATE's id
     * with an error message containing the no-outgoing-sequence key yields "done".
     */
    public static Map<String, Object> getProcessStatusForList(String endType, String activityId, String activityName, boolean isRunning, String errorMessage) {
        Map<String, Object> resultMap = new HashMap<>(2);
        String handleState = activityId;
        String handleStateDesc = ResManager.loadKDString("进行中：", "WfProcessUtils_0", "bos-nocode-ext", new Object[0]) + (StringUtils.isBlank(activityName) ? "" : activityName);
        if (!isRunning) {
            // Stays running when the process has ended but endType, including null, matches none
            // of the four ids.
            WfTaskHandleResultEnum taskHandleResultEnum = WfTaskHandleResultEnum.running;
            if (Objects.equals(endType, WfProcessStatusEnum.NORMAL.getId())) {
                taskHandleResultEnum = WfTaskHandleResultEnum.done;
            } else if (Objects.equals(endType, WfProcessStatusEnum.SUBMIT_WITHDRAW.getId())) {
                taskHandleResultEnum = WfTaskHandleResultEnum.withdraw;
            } else if (Objects.equals(endType, WfProcessStatusEnum.AUDIT_ABORT.getId())) {
                taskHandleResultEnum = WfTaskHandleResultEnum.terminate;
            } else if (Objects.equals(endType, WfProcessStatusEnum.EXCEPTION_TERMINATE.getId())) {
                if (StringUtils.isNotEmpty(errorMessage) && errorMessage.contains(BOS_WF_RUNTIME_NO_OUTGOING_SEQUENCE_ERROR)) {
                    taskHandleResultEnum = WfTaskHandleResultEnum.done;
                } else {
                    taskHandleResultEnum = WfTaskHandleResultEnum.exception_terminate;
                }
            }
            handleState = taskHandleResultEnum.toString();
            handleStateDesc = taskHandleResultEnum.getDesc();
        }
        resultMap.put(HANDLE_STATE, handleState);
        resultMap.put(HANDLE_STATE_DESC, handleStateDesc);
        return resultMap;
    }

    /**
     * Approval-record variant: it reports end rather than done for normal completion, and an
     * unlisted status keeps running. processStatus must be non-null when isRunning is false,
     * because a switch on a null enum throws NullPointerException. endNode is read only in the
     * EXCEPTION_TERMINATE case.
     */
    public static Map<String, Object> getProcessStatusForApproval(WfProcessStatusEnum processStatus, boolean isRunning, ApprovalRecord endNode) {
        Map<String, Object> resultMap = new HashMap<>(2);
        WfTaskHandleResultEnum taskHandleResultEnum = WfTaskHandleResultEnum.running;
        if (!isRunning) {
            switch (processStatus) {
                case NORMAL:
                    taskHandleResultEnum = WfTaskHandleResultEnum.end;
                    break;
                case AUDIT_ABORT:
                    taskHandleResultEnum = WfTaskHandleResultEnum.terminate;
                    break;
                case SUBMIT_WITHDRAW:
                    taskHandleResultEnum = WfTaskHandleResultEnum.withdraw;
                    break;
                case EXCEPTION_TERMINATE:
                    String errorMessage = endNode.getErrorMessage();
                    if (StringUtils.isNotEmpty(errorMessage) && errorMessage.contains(BOS_WF_RUNTIME_NO_OUTGOING_SEQUENCE_ERROR)) {
                        taskHandleResultEnum = WfTaskHandleResultEnum.end;
                    } else {
                        taskHandleResultEnum = WfTaskHandleResultEnum.exception_terminate;
                    }
                    break;
            }
        }
        resultMap.put(HANDLE_STATE, taskHandleResultEnum.toString());
        resultMap.put(HANDLE_STATE_DESC, taskHandleResultEnum.getDesc());
        return resultMap;
    }

    /**
     * Wraps the single parsed configuration map in a one-element list.
     */
    public static List<Map<String, Object>> getTaskListConfig(WfTaskTypeEnum wfTaskType) {
        List<Map<String, Object>> rows = new ArrayList<>(1);
        rows.add(parseTaskConfigList(wfTaskType));
        return rows;
    }

    private static Map<String, Object> parseTaskConfigList(WfTaskTypeEnum wfTaskType) {
        // The enum's toString fills the %s in the resource name; try-with-resources closes the
        // stream on every path.
        try (InputStream is = WfProcessUtils.class.getClassLoader().getResourceAsStream(String.format("dynamic_form/process_center_%s.json", wfTaskType.toString()))) {
            // A missing resource gives a null stream, which is reported as a RestApiException
            // rather than failing later during parsing.
            if (!Objects.nonNull(is)) {
                throw new RestApiException(ResManager.loadKDString("未获取到列表配置", "WfProcessUtils_1", "bos-nocode-ext", new Object[0]));
            }
            return (Map<String, Object>) SerializationUtils.fromJsonString(IOUtils.toString(is, StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new RestApiException(ResManager.loadKDString("获取列表配置异常", "WfProcessUtils_2", "bos-nocode-ext", new Object[0]), e);
        }
    }


    /**
     * Matches "AuditTask" case-insensitively; any other category, including null, gets the
     * input-task label.
     */
    public static @NotNull String getToHandleTaskTypeDesc(String category) {
        return "AuditTask".equalsIgnoreCase(category) ?
                ResManager.loadKDString("审批任务", "WfProcessUtils_3", "bos-nocode-ext", new Object[0])
                : ResManager.loadKDString("录入任务", "WfProcessUtils_4", "bos-nocode-ext", new Object[0]);
    }

    /**
     * A blank formId, a null pkId or a record that cannot be loaded all count as unlocked.
     * Otherwise the record's lock-status field code is mapped through getByCode.
     */
    public static WfConsts.WfLockStatusEnum getWfLockStatus(String formId, Object pkId) {
        if (StringUtils.isBlank(formId) || pkId == null) {
            return WfConsts.WfLockStatusEnum.UNLOCK;
        }
        DynamicObject currentObj = BusinessDataServiceHelper.loadSingle(pkId, formId);
        if (currentObj != null) {
            return WfConsts.WfLockStatusEnum.getByCode(currentObj.getString(WfConsts.WfLockStatusEnum.LOCK_STATUS_KEY));
        }
        return WfConsts.WfLockStatusEnum.UNLOCK;
    }

    /**
     * 是否为用户录入节点
     *
     * @param nodeId 节点Id
     * @return boolean
     */
    public static boolean isUserInputNode(String nodeId) {
        // Plain substring test, so a null nodeId throws NullPointerException.
        return nodeId.contains("NoCodeUserTask");
    }

    public static String removeVarSuffix(String var) {
        if (StringUtils.isNotEmpty(var)) {
            return var.split("@@")[0];
        }
        return var;
    }

    /**
     * 这里有特殊例外，key为空
     */
    public static Map<String, Object> buildErrorBodyMap(String bodyStr) {
        Map<String, Object> bodyMap = Maps.newHashMap();
        bodyMap.put("", bodyStr);
        return bodyMap;
    }

    /**
     * Both authentication checks require apiMode "auth" and differ only in the authMode they
     * accept.
     */
    public static boolean isOAuth2Node(NoCodeWfNodeApiInvoke node) {
        return "auth".equals(node.getApiMode()) && "oauth2".equals(node.getAuthMode());
    }

    public static boolean isBasicAuthNode(NoCodeWfNodeApiInvoke node) {
        return "auth".equals(node.getApiMode()) && "basicAuth".equals(node.getAuthMode());
    }

    // 删除临时form以及注册的元数据
    public static void deleteTempFormByProcInstId(Long procInstId) {
        // A null id does nothing. Entity numbers are read from the temp-form records first,
        // because those records are deleted last. Each registered form is removed under the app id
        // found for its number.
        if (Objects.nonNull(procInstId)) {
            QFilter filter = new QFilter("procInstId", "=", procInstId);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_nocode_tmpform", "entityNumber", filter.toArray());
            Arrays.stream(dynamicObjects)
                    .map(e -> e.getString("entityNumber"))
                    .forEach(entityNumber -> FormMetadataUtils.deleteForm(entityNumber, FormMetaUtil.getAppIdByFormNumber(entityNumber)));
            DeleteServiceHelper.delete("bos_nocode_tmpform", filter.toArray());
        }
    }

    public static void handleProcessEndEvent(KDBizEvent evt) {
        // Every failure, including license, parsing or deletion errors, is logged and swallowed so
        // the event handler never throws.
        try {
            // 先判断下是不是无码工作流环境
            long currUserId = RequestContext.get().getCurrUserId();
            LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkUserInGroup(currUserId, CommonConstants.LICENSE_NOCODE_GROUP_ID);
            // Users outside the no-code license group are skipped, so no cleanup runs for them.
            if (!licenseCheckResult.getHasLicense()) {
                logger.info("There is no NoCode License Group, userId = {}.", currUserId);
                return;
            }
            String source = evt.getSource();
            // The event source is expected to be a JSON array whose first element is itself a JSON
            // object string holding processInstanceId.
            JSONArray jsons = JSON.parseArray(source);
            Map<String, Object> paramMap = (Map<String, Object>) JSON.parse(jsons.getString(0));
            Long procInstId = (Long) paramMap.get("processInstanceId");
            WfProcessUtils.deleteTempFormByProcInstId(procInstId);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 替换工作流特殊符号
     */
    public static String replaceWfSpecialCombo(String expression) {
        return replaceWfSpecialCombo(expression, false);
    }

    /**
     * Each of the four combo codes found anywhere in the expression is replaced, query results
     * first and then audit results, by the display name or, when encode is true, the encoded name.
     * The expression must be non-null.
     */
    public static String replaceWfSpecialCombo(String expression, boolean encode) {

        if (expression.contains(WfConsts.QueryResultEnum.HasData.getCode())) {
            expression = StringUtils.replace(expression, WfConsts.QueryResultEnum.HasData.getCode(), encode ? WfConsts.QueryResultEnum.HasData.getEncodeName() : WfConsts.QueryResultEnum.HasData.getName());
        }

        if (expression.contains(WfConsts.QueryResultEnum.NonData.getCode())) {
            expression = StringUtils.replace(expression, WfConsts.QueryResultEnum.NonData.getCode(), encode ? WfConsts.QueryResultEnum.NonData.getEncodeName() : WfConsts.QueryResultEnum.NonData.getName());
        }

        if (expression.contains(WfConsts.AuditResultEnum.Consent.getCode())) {
            expression = StringUtils.replace(expression, WfConsts.AuditResultEnum.Consent.getCode(), encode ? WfConsts.AuditResultEnum.Consent.getEncodeName() : WfConsts.AuditResultEnum.Consent.getName());
        }

        if (expression.contains(WfConsts.AuditResultEnum.Terminate.getCode())) {
            expression = StringUtils.replace(expression, WfConsts.AuditResultEnum.Terminate.getCode(), encode ? WfConsts.AuditResultEnum.Terminate.getEncodeName() : WfConsts.AuditResultEnum.Terminate.getName());
        }

        return expression;
    }

    /**
     * Unlike replaceWfSpecialCombo, this requires an exact match of the whole value; any other
     * value is returned unchanged, and null throws.
     */
    public static String getWfSpecialComboEncodeName(String comboValue) {

        if (comboValue.equals(WfConsts.QueryResultEnum.HasData.getCode())) {
            comboValue = WfConsts.QueryResultEnum.HasData.getEncodeName();
        } else if (comboValue.equals(WfConsts.QueryResultEnum.NonData.getCode())) {
            comboValue = WfConsts.QueryResultEnum.NonData.getEncodeName();
        } else if (comboValue.equals(WfConsts.AuditResultEnum.Consent.getCode())) {
            comboValue = WfConsts.AuditResultEnum.Consent.getEncodeName();
        } else if (comboValue.equals(WfConsts.AuditResultEnum.Terminate.getCode())) {
            comboValue = WfConsts.AuditResultEnum.Terminate.getEncodeName();
        }
        return comboValue;
    }


    /**
     * Walks parent links depth-first from the target and stops at rootId, which is never included.
     * The target itself is then removed. For the chain root ← A ← B ← target, the walk collects
     * target, B, A, and the result is [B, A]. A node reached through two gateway branches is
     * listed once per path. Duplicate node ids make toMap throw IllegalStateException.
     */
    public static List<String> getParentNodes(String targetNodeId, String rootId, List<NoCodeWfNode> nodes) {
        Map<String, List<String>> id2ParentIds = nodes.stream().collect(Collectors.toMap(NoCodeWfGraphCell::getId, WfProcessUtils::getParentIds));
        List<String> parentNodes = new ArrayList<>(nodes.size());
        addParentNodes(targetNodeId, rootId, parentNodes, id2ParentIds);
        // remove drops only the first occurrence, which is the target because the walk adds it
        // first.
        parentNodes.remove(targetNodeId);
        return parentNodes;
    }

    /**
     * Combines the node's single parentId with, for gateways, its comma-separated parentIds;
     * "n1,n2" adds n1 and n2, untrimmed and with empty pieces kept.
     */
    private static List<String> getParentIds(NoCodeWfNode node) {
        List<String> result = new ArrayList<>(16);
        Splitter splitter = Splitter.on(",");
        String parentId = node.getParentId();
        Optional.ofNullable(parentId).ifPresent(result::add);
        if (node instanceof NoCodeWfNodeGateway) {
            String parentIds = ((NoCodeWfNodeGateway) node).getParentIds();
            Optional.ofNullable(parentIds).ifPresent(e -> {
                result.addAll(splitter.splitToList(e));
            });
        }
        return result;
    }

    /**
     * Recursion ends at the root or at a node with no recorded parents; an id absent from the map
     * returns null and also stops that branch.
     */
    private static void addParentNodes(String targetNodeId, String rootId, List<String> resultNodes, Map<String, List<String>> id2ParentId) {
        // 到达根节点，直接返回不做处理
        if (targetNodeId.equals(rootId)) {
            return;
        }
        resultNodes.add(targetNodeId);
        List<String> parentIds = id2ParentId.get(targetNodeId);
        if (CollectionUtils.isNotEmpty(parentIds)) {
            parentIds.forEach(e -> {
                addParentNodes(e, rootId, resultNodes, id2ParentId);
            });
        }
    }

}
