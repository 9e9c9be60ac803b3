// Stand-in for the host's IModifierProperty: a property whose saved value is worked out at save time.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.OperateOption;

public interface IModifierProperty {
    Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type);
}
