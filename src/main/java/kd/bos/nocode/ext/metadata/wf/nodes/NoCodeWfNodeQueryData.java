package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * Looks up the bills of a form (see WfConsts.QueryResultEnum for its result).
 */
@DataEntityTypeAttribute(name = "QueryDataTask")
public class NoCodeWfNodeQueryData extends NoCodeWfNode {

    private String formId;

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
