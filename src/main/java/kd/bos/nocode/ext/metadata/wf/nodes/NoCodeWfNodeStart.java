package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * The trigger of a process: the form it watches, the kind of event (fireType, see WfConsts.FireTypeEnum)
 * and the filter a bill must pass.
 */
@DataEntityTypeAttribute(name = "StartTask")
public class NoCodeWfNodeStart extends NoCodeWfNode {

    private String formId;
    private String fireType;
    private List<Map<String, Object>> filter = new ArrayList<>();

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(name = "fireType")
    public String getFireType() {
        return fireType;
    }

    public void setFireType(String fireType) {
        this.fireType = fireType;
    }

    @SimplePropertyAttribute(name = "filter")
    public List<Map<String, Object>> getFilter() {
        return filter;
    }

    public void setFilter(List<Map<String, Object>> filter) {
        this.filter = filter;
    }
}
