/*
 * Lets a node expose its target form id and derive a display caption, falling back to a localized
 * default label when no form id is set.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public interface IHasFormId {
    @JsonIgnore
    String getTargetFormId();

    @JsonIgnore
    default String getTargetFormCaption() {
        // Blank covers null and whitespace-only ids.
        if(StringUtils.isBlank(getTargetFormId())){
            return ResManager.loadKDString("关联表单", "IHasFormId_0", "bos-nocode-ext");
        }
        return NcEntityTypeUtil.getFormCaption(getTargetFormId());
    }
}
