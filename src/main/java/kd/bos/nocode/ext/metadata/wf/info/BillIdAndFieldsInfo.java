package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A bill of a form (billId is an id or a variable) and the fields of it that a node shows.
 */
@DataEntityTypeAttribute(name = "BillIdAndFieldsInfo")
public class BillIdAndFieldsInfo {

    private String formId;
    private String billId;
    private List<String> fields = new ArrayList<>();

    @SimplePropertyAttribute(name = "formId")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(name = "billId")
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    @SimplePropertyAttribute(name = "fields")
    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
