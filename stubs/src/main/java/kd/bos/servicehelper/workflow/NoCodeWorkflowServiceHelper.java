// Stand-in for the host's NoCodeWorkflowServiceHelper: an in-memory workflow service holding deployed process models and the triggers they received.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.api.model.ProcessModel;

public final class NoCodeWorkflowServiceHelper {

    private static final Map<Long, ProcessModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<Long, List<String>> TRIGGERS = new ConcurrentHashMap<>();

    private NoCodeWorkflowServiceHelper() {
    }

    public static void deployProcess(ProcessModel model) {
        MODELS.put(model.getId(), model);
    }

    /** The deployed model, or null. */
    public static ProcessModel getProcess(long modelId) {
        return MODELS.get(modelId);
    }

    /** Starts the model for the business key; false (nothing started) when the model is not deployed. */
    public static boolean tryTriggerProcess(long modelId, String businessKey, String triggerType) {
        if (!MODELS.containsKey(modelId)) {
            return false;
        }
        TRIGGERS.computeIfAbsent(modelId, id -> new ArrayList<>()).add(triggerType + ":" + businessKey);
        return true;
    }

    /** The triggers the model received, as "triggerType:businessKey", oldest first. */
    public static List<String> getTriggers(long modelId) {
        return new ArrayList<>(TRIGGERS.getOrDefault(modelId, new ArrayList<>()));
    }
}
