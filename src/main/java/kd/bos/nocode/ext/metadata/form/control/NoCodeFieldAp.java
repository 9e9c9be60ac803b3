/*
 * Base designer control for no-code fields: it keeps a status code that cannot be set to null and
 * a column span, and writes that span into the control map FieldAp builds.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.nocode.ext.constant.FieldStatusEnum;

/**
 * 无代码设计器字段控件的基类：字段状态（可编辑、只读、隐藏）与栅格占位
 */
public class NoCodeFieldAp extends FieldAp {

    private static final long serialVersionUID = 2383461019620407853L;

    private static final int DEFAULT_COLUMN_SPAN = 1;

    /**
     * 字段状态，取值见FieldStatusEnum，默认可编辑
     */
    private String status = FieldStatusEnum.EDITABLE.getCode();

    /**
     * Not range-checked: setColumnSpan accepts zero or negative numbers, and they pass unchanged
     * into the control map.
     */
    private int columnSpan = DEFAULT_COLUMN_SPAN; //栅格布局，字段占几格

    @SimplePropertyAttribute(name = "Status")
    @DefaultValueAttribute("0")
    public String getStatus() {
        return status;
    }

    /**
     * 空值按可编辑处理，状态始终有值
     */
    public void setStatus(String status) {
        // Example: setStatus(null) stores the code of FieldStatusEnum.EDITABLE, while any other
        // string, even a blank or unknown one, is kept as given.
        this.status = status == null ? FieldStatusEnum.EDITABLE.getCode() : status;
    }

    @SimplePropertyAttribute(name = "ColumnSpan")
    @DefaultValueAttribute("1")
    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        // 经getColumnSpan读取，子类可改写默认占位
        control.put("columnSpan", getColumnSpan());
        return control;
    }
}
