package kd.bos.nocode.ext.proxy;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 实体类型工具代理
 */
public class EntityTypeUtilsProxy {

    private EntityTypeUtilsProxy() {
    }

    /**
     * True when the entity type has a property of that name. A blank name or a null type gives
     * false.
     */
    public static boolean existProperty(IDataEntityType dt, String name) {
        if (dt == null || StringUtils.isBlank(name)) {
            return false;
        }
        return dt.findProperty(name.trim()) != null;
    }
}
