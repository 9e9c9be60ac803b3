/*
 * Single-line text property for no-code forms. It builds its validators from configuration: a
 * regex rule chosen by textValidType, a no-code required check that replaces the platform one, and
 * a uniqueness check when unique is set. It also shortens written values to the maximum length,
 * renders BigDecimal defaults as plain strings, and gives password fields no filter fields.
 */
package kd.bos.nocode.ext.property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.ext.constant.RegExpEnum;
import kd.bos.nocode.ext.operation.validate.RegexValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.ext.validate.NoCodeUniqueValidator;

import org.jetbrains.annotations.NotNull;

@PropInfo(name = "单行文本")
public class NoCodeTextProp extends TextProp implements NoCodeProp {

    private static final long serialVersionUID = 6670416887967491028L;

    private String textValidType = "none";

    private boolean unique = false;

    private String dataMasking;

    private String noCodeDefValue;

    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> validators = super.getValidators();
        // RegExpEnum.of returns an Optional, so the regex validator is added only when
        // textValidType resolves to an enum value.
        RegExpEnum.of(textValidType).ifPresent(regExpEnum -> {
            // The enum's description is used as the default text of a localized string; the
            // failure message puts that same text into the "%s失败" pattern.
            String desc = ResManager.loadKDString(regExpEnum.getDesc(),"NoCodeTextProp_0","nocode_system");
            //正则校验器
            RegexValidator validator = new RegexValidator();
            Map<String,Object> param = new HashMap<>(10);
            param.put("validateType", textValidType);
            param.put("ruleType","RegexValidate");
            param.put("ignoreBlank",true);
            // A new Uuid16 is created on each call, so the rule id differs every time
            // getValidators is invoked.
            param.put("id", Uuid16.create().toString());
            param.put("description",new LocaleString(desc));
            param.put("enabled",true);
            // The fields entry lists only this property's name, so the regex rule applies to this
            // one field.
            param.put("fields",getFields());
            param.put("regex",regExpEnum.getServerRegex());
            param.put("message",
                    new LocaleString(ResManager.loadKDString("%s失败", "NoCodeTextProp_2", "nocode_system", desc)));
            validator.setValidation(param);
            validators.add(validator);
        });

        if (isMustInput()) {
            // As in the rich-text property, platform RequiredValidator instances are removed so
            // only the no-code required check stays.
            validators.removeIf(RequiredValidator.class::isInstance);
            NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(getCompareProp(), this.getName(),
                    this.getDisplayName().toString(),getValueComparator());
            validators.add(requiredValidator);
        }

        // The unique check is appended last. A field that is mandatory, unique and has a matched
        // type ends up with: the base validators without RequiredValidator, then the regex rule,
        // then the no-code required check, then the unique check.
        if (this.unique){
            NoCodeUniqueValidator validator = new NoCodeUniqueValidator(this, this.getName(), this.getDisplayName().toString());
            validators.add(validator);
        }

        return validators;
    }

    @NotNull
    private List<Map<String, Object>> getFields() {
        // Capacity 1 because the list always holds exactly one field map.
        List<Map<String, Object>> fields = new ArrayList<>(1);
        Map<String, Object> field = new HashMap<>(1);
        field.put("id", getName());
        fields.add(field);
        return fields;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("none")
    public String getTextValidType() {
        return textValidType;
    }

    public void setTextValidType(String textValidType) {
        this.textValidType = textValidType;
    }

    @SimplePropertyAttribute(name = "Unique")
    @DefaultValueAttribute("false")
    public boolean getUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    @SimplePropertyAttribute(name = "DataMasking")
    public String getDataMasking() {
        return dataMasking;
    }

    public void setDataMasking(String dataMasking) {
        this.dataMasking = dataMasking;
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        //已支持密码组件，暂不支持密码套件列表字段列表快速查询
        if (this.isPassword()){
            return new ArrayList<>();
        }
        return super.createFilterFields(mainType);
    }

    public boolean isEnableNull() {
        return true;
    }

    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        calcDefaultValue(model, dataEntity, rowIndex, this);
    }

    @Override
    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    public Object formatDefValue(Object defValue) {
        // toPlainString avoids exponent notation, so a default of 1E+3 is stored as "1000".
        if (defValue instanceof BigDecimal) {
            return ((BigDecimal) defValue).toPlainString();
        }
        return defValue;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        super.setValue(dataEntity, tryConvertValue(value));
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        super.setFieldValue(model, dataEntity, tryConvertValue(value));
    }

    @Override
    public Object tryConvertValue(Object value) {
        // Same conversion as the multi-line property: NoCodeProp's conversion first, then only an
        // over-long String is cut to getMaxLenth characters, for example "abcdefghijk" becomes
        // "abcdefghij" when the maximum is 10.
        Object newValue = NoCodeProp.super.tryConvertValue(value);
        if (newValue instanceof String && ((String) newValue).length() > this.getMaxLenth()) {
            newValue = StringUtils.left((String) newValue, this.getMaxLenth());
        }
        return newValue;
    }

}
