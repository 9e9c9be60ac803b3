/*
 * Shared default behaviour for no-code field properties: default-value calculation, required-field
 * validators, input coercion by field kind, guarded model writes, display lookup and attachment
 * ordering. Several defaults test this against DynamicProperty, FieldProp or concrete property
 * classes, and return an empty or unchanged result when it is none of them. Whether a field is
 * required combines its FieldRequired setting with three JSON entries in the form's page cache.
 * Writes through setDBValue are skipped for the field named by the model variable
 * nocode_current_editable_fieldkey.
 */
package kd.bos.nocode.ext.property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.utils.DateTimeUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public interface NoCodeProp {

    /**
     * Interface fields are implicitly static and final, so all implementors share this one logger;
     * tryConvertValue logs parse failures through it at debug level.
     */
    Log logger = LogFactory.getLog(NoCodeProp.class);

    /**
     * Without an IDefValueProvider service, the platform DefaultValueCalculator evaluates the
     * field's own default. With one, the no-code calculator service is looked up by name and given
     * getNoCodeDefValue and the row index. The result goes through formatDefValue and is written
     * only if non-blank, so a blank default leaves the current value alone. fieldProp must be a
     * DynamicProperty on both paths.
     */
    default void calcDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex, IFieldHandle fieldProp) {
        Object value;
        IDefValueProvider defValueProvider = model.getService(IDefValueProvider.class);
        if (defValueProvider == null) {
            value = IFieldHandle.getFieldDefaultValue2(model, dataEntity, new DefaultValueCalculator(), (DynamicProperty) fieldProp);
        } else {
            String defValue = getNoCodeDefValue();
            NoCodeDefValueCalculatorService defValueCalculatorService = (NoCodeDefValueCalculatorService) ServiceFactory.getService("NoCodeDefValueCalculatorService");
            value = defValueCalculatorService.getValue(model, dataEntity, (DynamicProperty) fieldProp, rowIndex, defValue);
        }

        Object formatVal = this.formatDefValue(value);
        if (StringUtils.isNotBlank(formatVal)) {
            fieldProp.setFieldValue(model, dataEntity, formatVal);
        }
    }

    /**
     * Hook for the stored no-code default expression; null here, and NoCodeRefBillProp overrides
     * it with its persisted value.
     */
    default String getNoCodeDefValue() {
        return null;
    }

    /**
     * Override point for reshaping the computed default before calcDefaultValue's blank check.
     */
    default Object formatDefValue(Object value) {
        return NcEntityTypeUtil.getOriginalValue(value);
    }

    /**
     * Yields at most one validator, and an empty list when any guard fails: this is not a
     * DynamicProperty, showType is "2" outside an entry, isFieldRequired is false, or there is no
     * IValidatorHanlder with both a compare property and a comparator. The validator is built on
     * the compare property and comparator, plus this field's name and display name.
     */
    default List<AbstractValidator> getFieldRequiredValidators(IFormView formView) {
        List<AbstractValidator> validators = new ArrayList<>();
        if (!(this instanceof DynamicProperty)) {
            return validators;
        }
        DynamicProperty property = (DynamicProperty) this;
        if ("2".equals(property.getCustomProperty("showType")) && !(property.getParent() instanceof EntryType)) {
            return validators;
        }
        // An absent FieldRequired becomes null, which counts as not required unless the page cache
        // makes the field required.
        String fieldRequired = property.getCustomProperty("FieldRequired") == null ? null : property.getCustomProperty("FieldRequired").toString();
        if (!isFieldRequired(fieldRequired, formView, property.getName())) {
            return validators;
        }
        IValueComparator comparator = null;
        DynamicProperty vproperty = null;
        if (this instanceof IValidatorHanlder) {
            vproperty = ((IValidatorHanlder) property).getCompareProp();
            comparator = ((IValidatorHanlder) property).getValueComparator();
        }
        if (vproperty == null || comparator == null) {
            return validators;
        }
        NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(vproperty, property.getName(), property.getDisplayName().toString(), comparator);
        validators.add(requiredValidator);
        return validators;
    }

    /**
     * FieldRequired "3" returns true at once, skipping every cache check. Otherwise an interactive
     * entry in nocodefieldrequiredmap ("5" required, "6" optional) beats the static setting, where
     * only "2" means required, and a field not required at that point returns false. A required
     * field listed in nocodehiddenfields turns optional, and then a nocodefieldstatemap entry
     * decides last: "1" means required, anything else optional. For example, static "2" with map
     * "6" returns false before the state map is read.
     */
    default boolean isFieldRequired(String fieldRequired, IFormView formView, String fieldKey) {
        boolean isRequired = false;
        if ("3".equals(fieldRequired)) {
            return true;
        }
        Map<String, String> requiredMap = new HashMap<>();
        // Missing or blank cache JSON leaves the empty map, so lookups return null and the static
        // setting applies.
        String requiredStr = formView.getPageCache().get("nocodefieldrequiredmap");
        if (StringUtils.isNotBlank(requiredStr)) {
            requiredMap = SerializationUtils.fromJsonString(requiredStr, Map.class);
        }
        if ("6".equals(requiredMap.get(fieldKey))) {
            // 配置了交互式非必填
            isRequired = false;
        } else if ("5".equals(requiredMap.get(fieldKey))) {
            // 配置了交互式必填
            isRequired = true;
        } else if (StringUtils.isNotBlank(fieldRequired) && "2".equals(fieldRequired)) {
            // 配置了必填属性
            isRequired = true;
        }
        if (!isRequired) {
            return false;
        }
        // 如果是隐藏字段，不进行校验
        String hideStr = formView.getPageCache().get("nocodehiddenfields");
        if (StringUtils.isNotBlank(hideStr)) {
            List<String> fields = SerializationUtils.fromJsonString(hideStr, List.class);
            if (fields.contains(fieldKey)) {
                isRequired = false;
            }
        }
        // 控制状态，优先级最高
        Map<String, String> stateMap = new HashMap<>();
        String stateStr = formView.getPageCache().get("nocodefieldstatemap");
        if (StringUtils.isNotBlank(stateStr)) {
            stateMap = SerializationUtils.fromJsonString(stateStr, Map.class);
        }
        if (stateMap.containsKey(fieldKey)) {
            if ("1".equals(stateMap.get(fieldKey))) {
                isRequired = true;
            } else {
                isRequired = false;
            }
        }

        return isRequired;
    }

    /**
     * Non-FieldProp implementors and null input get the value back unchanged. TextAreaProp keeps
     * line breaks, while TextProp strips CRLF and LF. Decimals that fail to parse are logged and
     * give null. Date instances pass through, and other date input goes to DateTimeUtils.parseDate
     * with java.sql.Date conversion as fallback. Combo values turn each line break into a comma,
     * so "a\r\nb\nc" becomes "a,b,c". Any other exception makes the result null.
     */
    default Object tryConvertValue(Object value) {
        if (value == null || !(this instanceof FieldProp)) {
            return value;
        }
        try {
            if (this instanceof TextAreaProp) {
                // textarea property. -> string
                return ObjectConverter.convert(value, String.class);
            } else if (this instanceof TextProp) {
                if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
                    value = ((String) value).replace("\r\n", "").replace("\n", "");
                }
                return ObjectConverter.convert(value, String.class);
            } else if (this instanceof DecimalProp) {
                try {
                    return ObjectConverter.convert(value, BigDecimal.class);
                } catch (NumberFormatException ne) {
                    logger.debug(value.toString(), ne);
                    return null;
                }
            } else if (this instanceof DateTimeProp) {
                // date only property. -> date
                // 转下 数据库格式
                if (value == null) {
                    return null;
                }
                if (value instanceof Date) {
                    return value;
                }
                try {
                    return DateTimeUtils.parseDate(value.toString());
                } catch (Exception ex) {
                    logger.debug(value.toString(), ex);
                    return ObjectConverter.convert(value, java.sql.Date.class);
                }

            } else if (this instanceof ComboProp) {
                String valStr = (String) ObjectConverter.convert(value, String.class);
                if (StringUtils.isNotBlank(valStr)) {
                    valStr = valStr.replaceAll("\r\n", ",").replaceAll("\n", ",");
                }
                return valStr;
            } else {
                return value;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Identity here; getDisplayValue calls it for NoCodeProp properties, so overriding it changes
     * displayed values.
     */
    default Object getDBValue(Object value, IDataEntityProperty sourceProp) {
        return value;
    }


    /**
     * The write is skipped when fieldKey equals the model's nocode_current_editable_fieldkey
     * variable; if that variable is unset, the key is compared with null and the write happens.
     * fieldKey must not be null.
     */
    default void setDBValue(IDataModel model, String fieldKey, Object value) {

        String editableKey = model.getContextVariable("nocode_current_editable_fieldkey") == null ? null : model.getContextVariable("nocode_current_editable_fieldkey").toString();
        if (fieldKey.equals(editableKey)) {
            return;
        }
        model.setValue(fieldKey, value);
    }

    /**
     * Same test as setDBValue without writing: false only for the field named by
     * nocode_current_editable_fieldkey.
     */
    static boolean canSetDBValue(IDataModel model, String fieldKey) {

        String editableKey = model.getContextVariable("nocode_current_editable_fieldkey") == null ? null : model.getContextVariable("nocode_current_editable_fieldkey").toString();
        if (fieldKey.equals(editableKey)) {
            return false;
        }
        return true;
    }

    /**
     * Row-indexed form of setDBValue, with the same skip rule.
     */
    default void setDBValue(IDataModel model, String fieldKey, Object value, int rowIndex) {

        String editableKey = model.getContextVariable("nocode_current_editable_fieldkey") == null ? null : model.getContextVariable("nocode_current_editable_fieldkey").toString();
        if (fieldKey.equals(editableKey)) {
            return;
        }
        model.setValue(fieldKey, value, rowIndex);
    }

    /**
     * For a dotted key such as "ref.name" where "ref" is an INoCodeRefBillProp, "name" is resolved
     * in the referenced bill's type and any further segments are ignored. NoCodeProp properties
     * format the raw value with getDBValue, combo properties map it to its item ("" for null), and
     * others return it raw. The raw value is always read with the full key.
     */
    static Object getDisplayValue(DynamicObject o, String fieldKey, IDataEntityProperty sourceProp) {
        IDataEntityProperty property = o.getDynamicObjectType().getProperty(fieldKey);
        if (fieldKey.indexOf(".") != -1) {
            String[] fields = fieldKey.split("\\.");
            DynamicProperty prop = o.getDynamicObjectType().getProperty(fields[0]);
            if (prop instanceof INoCodeRefBillProp) {
                property = ((INoCodeRefBillProp) prop).findProperty(fields[1]);
            }
        }
        if (property instanceof NoCodeProp) {
            return ((NoCodeProp) property).getDBValue(o.get(fieldKey), sourceProp);
        } else if (property instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) property;
            return comboProp.getItemByName(o.get(fieldKey) == null ? "" : o.get(fieldKey).toString());
        }
        return o.get(fieldKey);
    }

    /**
     * 附件顺序，按创建时间排序。
     */
    static List<DynamicObject> sortAttachment(DynamicObjectCollection collection) {
        // Ascending by each row's fbasedataid createtime; ties keep collection order because
        // sorted is stable on ordered streams. A new list is returned and the collection itself is
        // not reordered.
        return collection.stream().sorted(Comparator.comparing((e) -> e.getDate("fbasedataid.createtime"))).collect(Collectors.toList());
    }
}
