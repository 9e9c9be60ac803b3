// Stand-in for the host's FormRuleContainer: a view's business-rule service; data-change rules registered per field run when a change is raised.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.rule.FormRuleExecuteContext;

public class FormRuleContainer extends RuleContainer {
    private final Map<String, List<BiConsumer<List<ChangeData>, FormRuleExecuteContext>>> dataChangedRules = new HashMap<>();

    public void addDataChangedRule(String fieldKey, BiConsumer<List<ChangeData>, FormRuleExecuteContext> rule) {
        dataChangedRules.computeIfAbsent(fieldKey, k -> new ArrayList<>()).add(rule);
    }

    public void raiseDataChanged(IDataEntityProperty property, List<ChangeData> changeSet, FormRuleExecuteContext context) {
        for (BiConsumer<List<ChangeData>, FormRuleExecuteContext> rule : dataChangedRules.getOrDefault(property.getName(), new ArrayList<>())) {
            rule.accept(changeSet, context);
        }
    }
}
