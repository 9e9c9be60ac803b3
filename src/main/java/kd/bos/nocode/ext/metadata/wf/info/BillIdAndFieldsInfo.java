package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A form and the fields of its bill that a node shows.
 */
@DataEntityTypeAttribute(name = "BillIdAndFieldsInfo")
public class BillIdAndFieldsInfo {

    private String formId;
    private List<String> fields = new ArrayList<>();

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(name = "fields")
    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
