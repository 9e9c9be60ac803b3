/*
 * Defines a table-style entry property for no-code forms. It holds configuration exposed through
 * annotated getters and uses that configuration to decide validation and button visibility.
 * Validation comes only from getFieldRequiredValidators, which adds a reference-table validator
 * unless the custom property showType is "1"; getValidators always returns an empty list. Both
 * button checks read sourceForm first, so a sourceForm of "1" shows the new button and hides the
 * select button whatever the other settings are.
 */
package kd.bos.nocode.ext.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.IFormView;
import kd.bos.login.service.session.impl.CodelessShareSessionServiceImpl;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRefTableValidator;
import kd.bos.nocode.utils.BlackFormUtil;

@PropInfo(name = "表格")
public class NoCodeRefBillTableProp extends EntryProp {

    private int multi = 0;

    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("0")
    public int getMulti() {
        return multi;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    //无代码引用实体、基础资料Key
    private String billEntityIdEx = null;


    @SimplePropertyAttribute
    public String getBillEntityIdEx() {
        return billEntityIdEx;
    }

    public void setBillEntityIdEx(String billEntityIdEx) {
        this.billEntityIdEx = billEntityIdEx;
    }

    public NoCodeRefBillTableProp() {
    }

    public NoCodeRefBillTableProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    /**
     * Returns a new empty list, so none of the base class validators apply to this property;
     * required checking goes through getFieldRequiredValidators instead.
     */
    public List<AbstractValidator> getValidators() {
        return new ArrayList<>();
    }

    public List<AbstractValidator> getFieldRequiredValidators(IFormView formView) {
        List<AbstractValidator> validators = new ArrayList<>();
        // getCustomProperty is read twice, and a missing value gives a null showType. Null is not
        // "1", so the validator is added: showType "1" yields an empty list, while an absent or
        // "0" showType yields one NoCodeRefTableValidator.
        String showType = getCustomProperty("showType") == null ? null : getCustomProperty("showType").toString();
        if (!"1".equals(showType)) {
            NoCodeRefTableValidator refTableValidator = new NoCodeRefTableValidator(this, getName(),
                    getDisplayName().toString(), formView);
            validators.add(refTableValidator);
        }
        return validators;
    }

    //关联字段
    private String refBillKey;
    //引用字段：配置引用字段的id（表单的配置自定义字段的id）
    private String id;
    //数据来源，0代表引用字段，1代表主子表
    private String sourceForm;


    @SimplePropertyAttribute
    public String getRefBillKey() {
        return refBillKey;
    }

    public void setRefBillKey(String refBillKey) {
        this.refBillKey = refBillKey;
    }

    @SimplePropertyAttribute
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getSourceForm() {
        return sourceForm;
    }

    public void setSourceForm(String sourceForm) {
        this.sourceForm = sourceForm;
    }


    /**
     * Starts with a data range built from "0" and "100", so a freshly built property has a range
     * even before setDataRange is called.
     */
    private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "100");

    //查看
    private String gridStatus;

    @ComplexPropertyAttribute(name = "DataRange")
    public NoCodeDataRangeField getDataRange() {
        return dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @SimplePropertyAttribute
    public String getGridStatus() {
        return gridStatus;
    }

    public void setGridStatus(String gridStatus) {
        this.gridStatus = gridStatus;
    }

    public boolean canShowNewBtn() {
        // The sourceForm test comes first, so for "1" neither the black-form check nor the session
        // lookup runs.
        if("1".equals(getSourceForm())) return true;
        //黑表单不显示新增按钮
        if (BlackFormUtil.isCosmicForm( getBillEntityIdEx() )){
            return false;
        }
        // Otherwise the new button shows only when the current request's global session is not a
        // no-code share session; this needs RequestContext.get() to hold a context.
        CodelessShareSessionServiceImpl sessionService = new CodelessShareSessionServiceImpl();
        return !sessionService.isNocodeShareSession(RequestContext.get().getGlobalSessionId());
    }

    public boolean canShowSelectBtn() {
        // A sourceForm of "1" hides the select button, and any other value, including null, shows
        // it.
        if("1".equals(getSourceForm())) return false;
        return true;
    }
}
