// Stand-in for the host's FieldProp: a plain-valued field property kept in the DynamicObject, with its input settings, validators and filter field.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.nocode.utils.DateTimeUtils;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle, IValidatorHanlder {
    private static final long serialVersionUID = 1L;

    private boolean mustInput;
    private boolean enableNull;
    private int features;
    private String compareGroupID;
    private String compareTypeConfig;

    public FieldProp() {
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @Override
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    public String getCompareGroupID() {
        return compareGroupID;
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    public boolean isSupportQingAnalysis() {
        return true;
    }

    public String getFilterControlType() {
        return "text";
    }

    /** A new mutable list; it holds a RequiredValidator when the field must be input. */
    public List<AbstractValidator> getValidators() {
        return requiredValidators(this, this, isMustInput());
    }

    /** The validators of a field: a new mutable list holding a RequiredValidator for prop when it must be input. */
    static List<AbstractValidator> requiredValidators(DynamicProperty prop, IValidatorHanlder handler, boolean mustInput) {
        List<AbstractValidator> validators = new ArrayList<>();
        if (mustInput) {
            String caption = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            validators.add(new RequiredValidator(handler.getCompareProp(), prop.getName(), caption, handler.getValueComparator()));
        }
        return validators;
    }

    @Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    /** Empty means null or blank text. */
    @Override
    public IValueComparator getValueComparator() {
        return value -> value == null || value.toString().trim().isEmpty();
    }

    /** Stores the value converted to the property type where that is a plain conversion (numbers, booleans, text, date text). */
    @Override
    public void setValueFast(Object dataEntity, Object value) {
        super.setValueFast(dataEntity, toPropertyType(value));
    }

    private Object toPropertyType(Object value) {
        Class<?> type = getPropertyType();
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        try {
            if (type == Long.class) {
                return value instanceof Number ? (Object) ((Number) value).longValue() : text.isEmpty() ? null : Long.valueOf(text);
            } else if (type == Integer.class) {
                return value instanceof Number ? (Object) ((Number) value).intValue() : text.isEmpty() ? null : Integer.valueOf(text);
            } else if (type == BigDecimal.class) {
                return text.isEmpty() ? null : new BigDecimal(text);
            } else if (type == Boolean.class) {
                return value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
            } else if (type == String.class) {
                return value.toString();
            } else if (type == Date.class && value instanceof Number) {
                return new Date(((Number) value).longValue());
            } else if (type == Date.class) {
                return text.isEmpty() ? null : DateTimeUtils.loopParse(text);
            }
        } catch (IllegalArgumentException e) {
            return value;
        }
        return value;
    }

    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        setValue(dataEntity, value);
    }

    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        setFieldValue(model, dataEntity, value);
    }

    /** Writes the declared default value, when there is one. */
    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        Object value = IFieldHandle.getFieldDefaultValue2(model, dataEntity, new DefaultValueCalculator(), this);
        if (value != null) {
            setFieldValue(model, dataEntity, value);
        }
    }

    /** The value handed to data transfer (API reads): the stored value. */
    public Object getDTValueFast(DynamicObject dataEntity) {
        return getValueFast(dataEntity);
    }

    public FilterField createFilterField(MainEntityType mainType, String propName) {
        return new FilterField(mainType, this, null, null, null);
    }

    public List<FilterField> createFilterFields(MainEntityType mainType) {
        List<FilterField> fields = new ArrayList<>();
        fields.add(createFilterField(mainType, getName()));
        return fields;
    }
}
