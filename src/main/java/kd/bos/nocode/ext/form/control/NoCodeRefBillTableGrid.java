/*
 * Holds the runtime grid's copy of the related-table settings in plain fields. Each field is
 * exposed through a getter annotated with SimplePropertyAttribute under the named key, so the
 * framework's property handling can read and write it. The setters only store the value; nothing
 * here validates or derives anything.
 */
package kd.bos.nocode.ext.form.control;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.EntryGrid;

/**
 * 关联表单表格（子表）的运行时表格，带有与NoCodeRefBillTableProp相同的设置
 */
public class NoCodeRefBillTableGrid extends EntryGrid {

    //关联字段
    private String refBillKey;

    //引用的表单id
    private String billEntityIdEx;

    // 是否多选，大于0为多选
    private int multi = 0;

    //数据来源，0代表引用字段，1代表主子表
    private String sourceForm;

    //表格状态（如查看）
    private String gridStatus;

    @SimplePropertyAttribute(name = "RefBillKey")
    public String getRefBillKey() {
        return refBillKey;
    }

    public void setRefBillKey(String refBillKey) {
        this.refBillKey = refBillKey;
    }

    @SimplePropertyAttribute(name = "BillEntityIdEx")
    public String getBillEntityIdEx() {
        return billEntityIdEx;
    }

    public void setBillEntityIdEx(String billEntityIdEx) {
        this.billEntityIdEx = billEntityIdEx;
    }

    /**
     * Multi is an int rather than a boolean, and any value above 0 means multi-select. The
     * DefaultValueAttribute of "0" matches the field initializer, so an unset value stays
     * single-select.
     */
    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("0")
    public int getMulti() {
        return multi;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    @SimplePropertyAttribute(name = "SourceForm")
    public String getSourceForm() {
        return sourceForm;
    }

    public void setSourceForm(String sourceForm) {
        this.sourceForm = sourceForm;
    }

    @SimplePropertyAttribute(name = "GridStatus")
    public String getGridStatus() {
        return gridStatus;
    }

    public void setGridStatus(String gridStatus) {
        this.gridStatus = gridStatus;
    }
}
