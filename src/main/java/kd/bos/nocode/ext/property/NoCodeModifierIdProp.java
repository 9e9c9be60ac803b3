/*
 * Long id column behind the modifier reference; NoCodeModifierProp.createRefIDProp creates it and
 * links it back. On save it reads the user id from the operation option instead of the entity, and
 * falls back to zero for a missing or unknown user.
 */
package kd.bos.nocode.ext.property;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IModifierProperty;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.entity.property.LongProp;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections.MapUtils;

/**<p>修改人 ID 属性
 *
 */
@PropInfo(name = "修改人")
@SdkPublic
public class NoCodeModifierIdProp extends LongProp implements IModifierProperty, NoCodeProp {
    private static final long serialVersionUID = 6290930896162687149L;
    private NoCodeModifierProp modifierProp;

    public NoCodeModifierIdProp() {
    }

    public NoCodeModifierIdProp(boolean isRefId, NoCodeModifierProp modifierProp) {
        super(isRefId);
        this.modifierProp = modifierProp;
    }

    public NoCodeModifierProp getModifierProp() {
        return this.modifierProp;
    }

    public Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type) {
    	// The option variable currentUserId defaults to "0"; non-numeric text makes parseLong
    	// throw NumberFormatException.
    	long userId = Long.parseLong(option.getVariableValue("currentUserId", "0"));
    	final long ZERO = 0L;
    	if (userId == ZERO) {
    		// A zero id skips the user lookup.
    		return ZERO;
    	}
    	Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(userId);
        // A null or empty user map means the id matches no user, so 0 is saved instead of the id.
        if (Objects.isNull(userInfo) || MapUtils.isEmpty(userInfo)) {
        	// 无效的 userId 保存为 0
        	userId = ZERO;
        }
        return userId;
    }
}
