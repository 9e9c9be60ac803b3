/*
 * Amount field for no-code forms, built on DecimalField. Its persisted settings flow two ways:
 * data type, slider minimum, mark count, step, thousands separator, stepper, scale, data range and
 * default value. createDynamicProperty copies them into a NoCodeDecimalProp for runtime and
 * derives numeric bounds from the data range. createEditor puts them into the editor map for the
 * client. setDynamicProperty then writes the range as a text data scope, and null values and zero
 * display are always enabled.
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
 * 无代码-金额
 */
@DataEntityTypeAttribute(
        name = "NoCodeAmountField"
)
public class NoCodeAmountField extends DecimalField implements IFieldTypeChangeSupport {
    private static final long serialVersionUID = 9029017915746852863L;

    /**
     * Optional min/max range; null means no numeric bounds and an empty data scope.
     */
    private NoCodeDataRangeField dataRange;

    /**
     * Initial values here match the DefaultValueAttribute values on the getters: digit, step 1,
     * scale 2, stepper off.
     */
    private String decimalDataType = "digit";
    private int decimalSlideMin;
    private int markCount;
    private double decimalStep = 1d;
    private boolean thousandsSeparator;
    private boolean stepper = false;
    private int scale = 2;
    /**
     * isFieldTypeChanged and modifyFlag have plain accessors with no property attribute, unlike
     * the settings above.
     */
    private boolean isFieldTypeChanged;
    private String modifyFlag;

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

    protected FieldEdit createServerEditor(){
        return new NoCodeDecimalEdit();
    }
    
    @Override
    protected DecimalProp createDynamicProperty() {
    	//NoCodeDecimalProp 继承 DecimalProp
        NoCodeDecimalProp prop = new NoCodeDecimalProp();
        prop.setDecimalDataType(this.getDecimalDataType());
        prop.setThousandsSeparator(this.getThousandsSeparator());
        // Null stays allowed and zero is shown, matching the isEnableNull and isZeroShow overrides
        // below that return true whatever is stored.
        prop.setEnableNull(true);
        prop.setZeroShow(true);
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeDecimalField.class.getSimpleName());
        prop.setDataRange(getDataRange());
        prop.setScale(getScale());

        // Each bound is applied only when its string is non-empty, and it is inclusive. For
        // example, min "0" and max "100" give 0 <= value <= 100, while only max "100" leaves the
        // lower side open. new BigDecimal throws NumberFormatException for text that is not a
        // number.
        if(Objects.nonNull(this.getDataRange())) {
            if(StringUtils.isNotEmpty(this.getDataRange().getMin())){
                prop.setMin(new BigDecimal(this.getDataRange().getMin()));
                prop.setInclMin(true);
            }

            if(StringUtils.isNotEmpty(this.getDataRange().getMax())){
                prop.setMax(new BigDecimal(this.getDataRange().getMax()));
                prop.setInclMax(true);
            }
        }
        return prop;
    }

    protected void setDynamicProperty(DecimalProp prop) {
        super.setDynamicProperty(prop);
        // The cast relies on the property having been built by createDynamicProperty above; the
        // range is read back from that property, not from this field.
        NoCodeDecimalProp decimalProp = (NoCodeDecimalProp) prop;
        NoCodeDataRangeField dataRange = decimalProp.getDataRange();
        if(Objects.isNull(dataRange)) {
            prop.setDataScope("");
        } else {
            // The range becomes a closed interval string; for example, min 0 and max 100 give
            // "[0,100]".
            prop.setDataScope("[" + dataRange.getMin() + "," + dataRange.getMax() + "]");
        }
    }

    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("dataRange", this.getDataRange());
        editor.put("thousandsSeparator", this.getThousandsSeparator());
        editor.put("decimalStep", this.getDecimalStep());
        editor.put("stepper", this.getStepper());
        editor.put("markCount", this.getMarkCount());
        editor.put("decimalDataType", this.getDecimalDataType());
        // Scale goes out under the key sc, while the other settings use their own names.
        editor.put("sc", this.getScale());
        editor.put("decimalSlideMin",this.getDecimalSlideMin());
        // The shared helper adds the common no-code editor settings after the amount-specific
        // keys.
        FieldCreateEditorHelper.setupEditor(this,editor);
        return editor;
    }

    @Override
    public boolean isEnableNull() {
        return true;
    }

    @Override
    public boolean isZeroShow() {
        return true;
    }
    public boolean isFieldTypeChanged() {
        return isFieldTypeChanged;
    }
    public void setFieldTypeChanged(boolean fieldTypeChanged) {
        isFieldTypeChanged = fieldTypeChanged;
    }
    public String getModifyFlag() {
        return modifyFlag;
    }
    public void setModifyFlag(String modifyFlag) {
        this.modifyFlag = modifyFlag;
    }
    
    @SimplePropertyAttribute
	public String getNoCodeDefValue(){
		return noCodeDefValue;
	}

	public void setNoCodeDefValue(String noCodeDefValue){
		this.noCodeDefValue = noCodeDefValue;
	}
}
