// Stand-in for the host's UserServiceHelper: reads users from the bos_user rows of the in-memory business store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** The user's property values by name; empty when the user is unknown. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user != null) {
            for (IDataEntityProperty p : user.getDynamicObjectType().getProperties()) {
                info.put(p.getName(), p.getValue(user));
            }
        }
        return info;
    }

    /**
     * The org ("dpt") of the user's first position in "entryentity" that is not a part-time job;
     * 0 when the user or such a position is missing.
     */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user == null || !user.containsProperty("entryentity")) {
            return 0L;
        }
        for (DynamicObject position : user.getDynamicObjectCollection("entryentity")) {
            boolean partJob = position.containsProperty("ispartjob") && position.getBoolean("ispartjob");
            Object dpt = position.containsProperty("dpt") ? position.get("dpt") : null;
            if (!partJob && dpt != null) {
                Object id = dpt instanceof DynamicObject ? ((DynamicObject) dpt).getPkValue() : dpt;
                return Long.parseLong(id.toString());
            }
        }
        return 0L;
    }
}
