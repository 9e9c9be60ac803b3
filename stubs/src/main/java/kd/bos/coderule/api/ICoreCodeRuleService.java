// Stand-in for the host's ICoreCodeRuleService: the code rule service (does a numbering rule exist for a bill).
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICoreCodeRuleService {

    boolean isExist(String entityKey, DynamicObject dataEntity, String orgId);
}
