// Stand-in for the host's IValueComparator: decides whether a field value counts as empty for a required check.
package kd.bos.entity.validate;

@FunctionalInterface
public interface IValueComparator {
    boolean compareValue(Object value);
}
