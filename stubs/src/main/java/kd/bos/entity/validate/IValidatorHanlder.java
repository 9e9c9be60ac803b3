// Stand-in for the host's IValidatorHanlder: a property that names its compare property and empty-value comparator.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IValidatorHanlder {
    DynamicProperty getCompareProp();

    IValueComparator getValueComparator();
}
