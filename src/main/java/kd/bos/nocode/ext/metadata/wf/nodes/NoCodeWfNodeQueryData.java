package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * Looks up the bills of a form that pass the filter (see WfConsts.QueryResultEnum for its result).
 */
@DataEntityTypeAttribute(name = "QueryDataTask")
public class NoCodeWfNodeQueryData extends NoCodeWfNode {

    private String formId;
    private List<Map<String, Object>> filter = new ArrayList<>();

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(name = "filter")
    public List<Map<String, Object>> getFilter() {
        return filter;
    }

    public void setFilter(List<Map<String, Object>> filter) {
        this.filter = filter;
    }
}
