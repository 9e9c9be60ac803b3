/*
 * Design-time metadata for a table control that shows rows of another form as an entry. It carries
 * the display mode, selection count and range, shown fields, link key, source form id and source
 * kind. Its settings are persisted through the annotated getters. When the framework builds the
 * entity type, createEntryProp copies them onto a NoCodeRefBillTableProp, so the runtime property
 * carries the same configuration.
 */
package kd.bos.nocode.ext.metadata.entity;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;

/**
 * 关联表单表格（子表）：以单据体形式展示另一张表单的数据，数据存于t_nc_<billEntityIdEx>
 */
@DataEntityTypeAttribute(name = "NoCodeRefBillTable")
public class NoCodeRefBillTable extends EntryEntity {

    private static final long serialVersionUID = -2715368924427510371L;

    /**
     * 显示方式："1" 直接显示单据体，其他 以关联表格显示
     */
    private String showType = "2";

    // 是否多选，大于0为多选
    private int multi = 0;

    /**
     * 可选记录数量范围
     */
    private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "100");

    // 显示的属性有哪些，格式：字段名1,字段名2,字段名3...
    private String propsDisplay;

    //关联字段
    private String refBillKey;

    //引用的表单id
    private String billEntityIdEx;

    //数据来源，0代表引用字段，1代表主子表
    private String sourceForm = "0";

    private LocaleString emptyText;

    /**
     * The DefaultValueAttribute of "2" matches the initializer. showType has no typed setter on
     * the runtime property; it travels as the custom property "showType".
     */
    @SimplePropertyAttribute(name = "ShowType")
    @DefaultValueAttribute("2")
    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Multi and DataRange are kept separately. A multi value over 0 selects multi-select, and
     * dataRange starts as a range of "0" to "100" held as strings.
     */
    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("0")
    public int getMulti() {
        return multi;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    @ComplexPropertyAttribute(name = "DataRange")
    public NoCodeDataRangeField getDataRange() {
        return dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @SimplePropertyAttribute(name = "PropsDisplay")
    public String getPropsDisplay() {
        return propsDisplay;
    }

    public void setPropsDisplay(String propsDisplay) {
        this.propsDisplay = propsDisplay;
    }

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

    @SimplePropertyAttribute(name = "SourceForm")
    @DefaultValueAttribute("0")
    public String getSourceForm() {
        return sourceForm;
    }

    public void setSourceForm(String sourceForm) {
        this.sourceForm = sourceForm;
    }

    @SimplePropertyAttribute(name = "EmptyText")
    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * 运行时属性：NoCodeRefBillTableProp，带上表格的设置；分录类型不设表名（行存于t_nc_<billEntityIdEx>）
     */
    @Override
    protected EntryProp createEntryProp(EntryType entryType) {
        // Clearing the alias leaves the entry type with no table name of its own, so no separate
        // entry table is mapped for it.
        entryType.setAlias(null);
        // The runtime property takes this element's key, so it is found under the same name as the
        // design element.
        NoCodeRefBillTableProp prop = new NoCodeRefBillTableProp(getKey(), entryType);
        prop.setDisplayName(getName());
        prop.setMulti(getMulti());
        prop.setDataRange(getDataRange());
        prop.setBillEntityIdEx(getBillEntityIdEx());
        prop.setRefBillKey(getRefBillKey());
        prop.setSourceForm(getSourceForm());
        // Custom properties are copied before showType is set. Any "showType" entry already among
        // them is overwritten by getShowType().
        prop.getCustomProperties().putAll(getCustomProperties());
        prop.setCustomProperty("showType", getShowType());
        return prop;
    }
}
