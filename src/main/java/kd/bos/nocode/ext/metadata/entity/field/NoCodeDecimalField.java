/*
 * Describes a no-code decimal field and turns its design settings into a NoCodeDecimalProp for
 * runtime and an editor map for the client. createDynamicProperty copies display options, the
 * default value, scale and the optional value range onto the property, converting range bounds to
 * inclusive BigDecimal limits. setDynamicProperty then records that range as a bracketed
 * data-scope string. The field always reports null values as allowed and zero as shown, matching
 * the property it builds.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.nocode.ext.form.field.NoCodeDecimalEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeDecimalProp;

/**
 * 低代码页面小数格式字段实体（NoCodeDecimalProp序列化，反序列化注入实体）
 */
@DataEntityTypeAttribute(name = "NoCodeDecimalField")
public class NoCodeDecimalField extends DecimalField implements IFieldTypeChangeSupport {

    private static final long serialVersionUID = 9029017915746852863L;

    /**
     * 小数取值范围
     */
    private NoCodeDataRangeField dataRange;
    /**
     * 输入框类型 ( 普通、滑动输入、计数器输入)
     */
    private String decimalDataType = "digit";
    /**
     * 滑动输入框时的最小值
     */
    private int decimalSlideMin;
    /**
     * 滑动输入框时的刻度
     */
    private int markCount;
    /**
     * 小数步长
     */
    private double decimalStep = 1.0;
    /**
     * 是否显示千分位
     */
    private boolean thousandsSeparator;
    /**
     * 是否有步进器
     */
    private boolean stepper = false;

    /**
     * 精度
     */
    private int scale = 2;


    private boolean isFieldTypeChanged; //字段或类型是否有变更
    private String modifyFlag;//字段变更是类型变更，修改字段长度等


    /**
     * 默认值（低代码专用的默认值）
     */
    private String noCodeDefValue;


    @SimplePropertyAttribute(name = "DecimalDataType")
    @DefaultValueAttribute("digit")
    public String getDecimalDataType() {
        return decimalDataType;
    }

    public void setDecimalDataType(String decimalDataType) {
        this.decimalDataType = decimalDataType;
    }

    @SimplePropertyAttribute
    public int getDecimalSlideMin() {
        return decimalSlideMin;
    }

    public void setDecimalSlideMin(int decimalSlideMin) {
        this.decimalSlideMin = decimalSlideMin;
    }

    @SimplePropertyAttribute
    public int getMarkCount() {
        return markCount;
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("1")
    public double getDecimalStep() {
        return decimalStep;
    }

    public void setDecimalStep(double decimalStep) {
        this.decimalStep = decimalStep;
    }

    @SimplePropertyAttribute(name = "ThousandsSeparator")
    public boolean getThousandsSeparator() {
        return thousandsSeparator;
    }

    public void setThousandsSeparator(boolean thousandsSeparator) {
        this.thousandsSeparator = thousandsSeparator;
    }

    @SimplePropertyAttribute(name = "Stepper")
    @DefaultValueAttribute("false")
    public boolean getStepper() {
        return stepper;
    }

    public void setStepper(boolean stepper) {
        this.stepper = stepper;
    }

    @ComplexPropertyAttribute(name = "DataRange")
    public NoCodeDataRangeField getDataRange() {
        return dataRange;
    }

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("2")
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }


    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeDecimalEdit();
    }

    /**
     * setDynamicProperty casts this result back to NoCodeDecimalProp, so the returned type must
     * stay that class.
     */
    @Override
    protected DecimalProp createDynamicProperty() {
        NoCodeDecimalProp prop = new NoCodeDecimalProp();
        prop.setDecimalDataType(getDecimalDataType());
        prop.setThousandsSeparator(getThousandsSeparator());
        prop.setEnableNull(true);
        prop.setZeroShow(true);
        // 低代码设置默认值
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeDecimalField.class.getSimpleName());
        prop.setDataRange(getDataRange());
        prop.setScale(getScale());
        // A missing range, or an empty min or max, leaves that bound unset; a present bound is
        // inclusive and must be numeric text or the BigDecimal constructor throws
        // NumberFormatException. For example min "0" with an empty max yields only a lower limit
        // of 0.
        if (Objects.nonNull(getDataRange())) {
            if (StringUtils.isNotEmpty(getDataRange().getMin())) {
                prop.setMin(new BigDecimal(getDataRange().getMin()));
                prop.setInclMin(true);
            }
            if (StringUtils.isNotEmpty(getDataRange().getMax())) {
                prop.setMax(new BigDecimal(getDataRange().getMax()));
                prop.setInclMax(true);
            }
        }
        return prop;
    }

    /**
     * Reads the range back from the property rather than from this field, so it requires prop to
     * be a NoCodeDecimalProp.
     */
    @Override
    protected void setDynamicProperty(DecimalProp prop) {
        super.setDynamicProperty(prop);
        NoCodeDecimalProp decimalProp = (NoCodeDecimalProp) prop;
        NoCodeDataRangeField dataRange = decimalProp.getDataRange();
        // No range sets an empty data scope; otherwise min "0" and max "100" give "[0,100]".
        if (Objects.isNull(dataRange)) {
            prop.setDataScope("");
        } else {
            prop.setDataScope("[" + dataRange.getMin() + "," + dataRange.getMax() + "]");
        }
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("dataRange", getDataRange());
        editor.put("thousandsSeparator", getThousandsSeparator());
        editor.put("decimalStep", getDecimalStep());
        editor.put("stepper", getStepper());
        editor.put("markCount", getMarkCount());
        editor.put("decimalDataType", getDecimalDataType());
        // The client reads the scale under the short key sc.
        editor.put("sc", getScale());
        editor.put("decimalSlideMin", getDecimalSlideMin());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }


    /**
     * Fixed to true whatever the stored setting, matching setEnableNull(true) in
     * createDynamicProperty; isZeroShow below does the same for setZeroShow.
     */
    @Override
    public boolean isEnableNull() {
        return true;
    }

    @Override
    public boolean isZeroShow() {
        return true;
    }

    @Override
    public boolean isFieldTypeChanged() {
        return isFieldTypeChanged;
    }

    @Override
    public void setFieldTypeChanged(boolean isChanged) {
        this.isFieldTypeChanged = isChanged;
    }

    @Override
    public String getModifyFlag() {
        return modifyFlag;
    }

    @Override
    public void setModifyFlag(String flag) {
        this.modifyFlag = flag;
    }

    /**
     * Passed as text to the property through setNoCodeDefValue when the property is created.
     */
    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

}
