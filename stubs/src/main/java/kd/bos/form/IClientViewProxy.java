// Stand-in for the host's IClientViewProxy: collects the actions a view sends to its client, in order.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each action as a map with key "a" for its name and "p" for its parameter, appended in
 * call order.
 */
public class IClientViewProxy {
    private final List<Map<String, Object>> actions = new ArrayList<>();

    public void addAction(String actionName, Object param) {
        Map<String, Object> action = new HashMap<>(2);
        action.put("a", actionName);
        action.put("p", param);
        actions.add(action);
    }

    public void invokeControlMethod(String key, String methodName, Object... args) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("key", key);
        param.put("methodname", methodName);
        param.put("args", args);
        addAction("InvokeControlMethod", param);
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }
}
