// Stand-in for the host's RuleContainer: the base of a view's business-rule service (see FormRuleContainer).
package kd.bos.entity.rule;

public class RuleContainer {
}
