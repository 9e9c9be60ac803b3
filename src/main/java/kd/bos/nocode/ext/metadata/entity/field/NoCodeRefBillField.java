/*
 * Single-select related-form field for no-code forms. billEntityIdEx may list several form ids
 * separated by commas, and its setter keeps the base billEntityId in step with the last one. The
 * property build resolves that id to the real bill number with NcEntityTypeUtil and uses the first
 * entry of propsDisplay as the display, number and search property. The client editor map carries
 * the same resolved number and the full propsDisplay list.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.RefBillProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.nocode.ext.form.field.NoCodeRefBillEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.metadata.INoCodeRefBillField;
import kd.bos.nocode.utils.NcEntityTypeUtil;

/**
 * 无代码-关联表单（单选）
 */
@DataEntityTypeAttribute(name = "NoCodeRefBillField")
public class NoCodeRefBillField extends RefBillField implements INoCodeRefBillField {

    private static final long serialVersionUID = -7420858917563004376L;

    private static final String BOS_NOCODE_EXT = "bos-nocode-ext";

    // 关联的表单id，可为逗号分隔的多个id
    protected String billEntityIdEx = null;

    // 显示的属性有哪些，格式：字段名1,字段名2,字段名3...
    protected String propsDisplay = null;

    private SelectScope selectScope = new SelectScope();

    private String noCodeDefValue;

    /**
     * Returns the base value unchanged and adds SimplePropertyAttribute, making billEntityId a
     * persisted property of this element.
     */
    @Override
    @SimplePropertyAttribute
    public String getBillEntityId() {
        return super.getBillEntityId();
    }

    @SimplePropertyAttribute
    public String getBillEntityIdEx() {
        return billEntityIdEx;
    }

    // 逗号分隔的多个表单id，取最后一个作为关联表单id
    public void setBillEntityIdEx(String billEntityIdEx) {
        // Example: "a,b,c" stores the whole string and sets billEntityId to "c". A trailing comma,
        // as in "a,b,", still yields "b" because split drops trailing empty strings. A null or
        // blank value is passed to setBillEntityId unchanged.
        this.billEntityIdEx = billEntityIdEx;
        if (StringUtils.isNotBlank(billEntityIdEx)) {
            String[] split = billEntityIdEx.split(",");
            this.setBillEntityId(split[split.length - 1]);
        } else {
            this.setBillEntityId(billEntityIdEx);
        }
    }

    @Override
    @JsonProperty("PropsDisplay")
    @SimplePropertyAttribute(name = "PropsDisplay")
    public String getPropsDisplay() {
        return propsDisplay;
    }

    public void setPropsDisplay(String propsDisplay) {
        this.propsDisplay = propsDisplay;
    }

    @ComplexPropertyAttribute(name = "SelectScope")
    public SelectScope getSelectScope() {
        return selectScope;
    }

    public void setSelectScope(SelectScope selectScope) {
        this.selectScope = selectScope;
    }

    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    protected RefBillProp createDynamicProperty() {
        NoCodeRefBillProp prop = new NoCodeRefBillProp();
        prop.setPropsDisplay(getPropsDisplay());
        prop.setSelectScope(getSelectScope());
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeRefBillField.class.getSimpleName());
        return prop;
    }

    /**
     * 关联真实的单据number，以显示属性的第一项作为显示、编码和搜索属性；未设置关联表单时记录构建错误
     */
    @Override
    protected void setDynamicProperty(RefBillProp prop) {
        // super runs first so the base class applies its own values; the lines below then replace
        // the bill entity id and the display, number and search properties.
        super.setDynamicProperty(prop);
        // With no related form, a build error is recorded and the method returns early, leaving
        // the base-class settings in place. The name in the message is the display name's default
        // item when present, otherwise the property name.
        if (getBillEntityId() == null) {
            String name = prop.getDisplayName() != null ? prop.getDisplayName().getDefaultItem() : prop.getName();
            addBuildError(1, "BillEntityId", ResManager.loadKDString("“%s”关联的“关联其他表单”不能为空",
                    "NoCodeRefBillField_0", BOS_NOCODE_EXT, name));
            return;
        }
        // Only the runtime property gets the resolved bill number; getBillEntityId() keeps the
        // unresolved id.
        prop.setBillEntityId(NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId()));
        prop.setDisplayProp(getMainDisplayProperty());
        prop.setNumberProp(getMainDisplayProperty());
        prop.setEditSearchProp(getMainDisplayProperty());
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeRefBillEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("type", "refbill");
        // refbilltype carries the resolved number, matching the id set on the runtime property in
        // setDynamicProperty.
        editor.put("refbilltype", NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId()));
        editor.put("propsDisplay", getPropsDisplay());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    /**
     * 取显示属性的第一项作为显示参照的主字段；未设置显示属性时为空串
     */
    protected String getMainDisplayProperty() {
        // Example: "name,code" yields "name". A null or blank propsDisplay yields "", which then
        // becomes the display, number and search property.
        if (StringUtils.isNotBlank(getPropsDisplay())) {
            return getPropsDisplay().split(",")[0];
        }
        return "";
    }
}
