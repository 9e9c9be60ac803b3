// Stand-in for the host's SingleFieldValidator: a validator bound to one property, its key, caption and empty-value comparator.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public abstract class SingleFieldValidator extends AbstractValidator {
    protected DynamicProperty vProperty;
    protected String fieldKey;
    protected String fieldName;
    protected IValueComparator valueComparetor;
}
