/*
 * Rich-text field metadata that keeps its own column span and adds a default height and an
 * auto-height switch. createControl copies both into the map built by the parent, converting the
 * height to an integer.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 富文本
 */
public class NoCodeRichTextFieldAp extends NoCodeFieldAp{

    /**
     * The getter and setter are overridden to use this field, so the span lives here and starts at
     * 4.
     */
    private int columnSpan = 4;
    @Override
    @SimplePropertyAttribute(name = "ColumnSpan")
    @DefaultValueAttribute("4")
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    /**
     * Kept as a string, but it must hold an integer, because createControl parses it.
     */
    private String defaultHeight = "500";
    private boolean autoHeight = true;

    @SimplePropertyAttribute
    public String getDefaultHeight() {
        return defaultHeight;
    }

    public void setDefaultHeight(String defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    @SimplePropertyAttribute(name = "AutoHeight")
    @DefaultValueAttribute("true")
    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    @Override
    public Map<String, Object> createControl() {

        Map<String, Object> ctrl = super.createControl();

        // 前端只接受整型
        ctrl.put("defaultHeight", Integer.valueOf(this.getDefaultHeight()));

        ctrl.put("autoHeight", this.isAutoHeight());

        return ctrl;
    }

}
