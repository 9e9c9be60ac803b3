/*
 * Defines a no-code date or time range field whose single design-time setting expands into two
 * runtime properties, a start and an end, keyed as the field key plus "_startdate" and "_enddate".
 * registerProperty builds the start property through createDynamicProperty and setDynamicProperty.
 * It then builds the matching end property by hand, links the two to each other and splits the
 * configured default range between them. formatType decides throughout whether the field holds
 * dates only or date-times, switching the region type, the client editor type and how defaults are
 * normalized.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.nocode.ext.constant.DateFormatEnum;
import kd.bos.nocode.ext.form.field.NoCodeDateRangeEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeDateTimeProp;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;

/**
 * 低代码日期范围
 */
@DataEntityTypeAttribute(name = "NoCodeDateRangeField")
public class NoCodeDateRangeField extends DateRangeField implements IFieldTypeChangeSupport, IDateFormatSupport {

    private static final long serialVersionUID = 4195015604879077542L;

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Compared against DateFormatEnum.DATE's code by isDate; every date-versus-time branch in this
     * class reads it, so both generated properties depend on its value at registration time.
     */
    private String formatType = "1";

    /**
     * Holds the start and end default values; registerProperty applies them only when this is
     * non-null.
     */
    private NoCodeRangeInputTextField dateRangeDefValue = new NoCodeRangeInputTextField();

    /**
     * Placeholder texts for the start and end inputs, loaded from localized resources when the
     * field is constructed.
     */
    private NoCodeRangeInputTextField rangeEmptyText = new NoCodeRangeInputTextField(ResManager.loadKDString("起始日期", "NoCodeDateRangeField_0", "bos-nocode-ext", new Object[0]), ResManager.loadKDString("结束日期", "NoCodeDateRangeField_1", "bos-nocode-ext", new Object[0]));

    private boolean isFieldTypeChanged;

    private String modifyFlag;


    /**
     * Date-only fields get the date region type and a "daterange" client editor, and all others
     * get the time region type and "timerange"; the helper runs after every key here is set, so it
     * sees the finished map.
     */
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        if (isDate()) {
            editor.put("regiontype", FormatTypes.Date.getValue());
            editor.put("type", "daterange");
        } else {
            editor.put("regiontype", FormatTypes.Time.getValue());
            editor.put("type", "timerange");
        }
        editor.put("DateRangeDefValue", getDateRangeDefValue());
        editor.put("DateRangeEmptyText", getRangeEmptyText());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new NoCodeDateRangeEdit();
    }

    /**
     * Builds the start-side property; for date-only fields the stored format type is overwritten
     * with the date code and display is fixed to yyyy-MM-dd, while time fields keep the stored
     * format type and get no display pattern here.
     */
    @Override
    protected DateTimeProp createDynamicProperty() {
        NoCodeDateTimeProp dateTimeProp = new NoCodeDateTimeProp();
        dateTimeProp.setFormatType(getFormatType());
        if (isDate()) {
            dateTimeProp.setFormatType(DateFormatEnum.DATE.getCode());
            dateTimeProp.setRegionType(FormatTypes.Date.getValue());
            dateTimeProp.setDisplayFormatString(YYYY_MM_DD);
        }
        return dateTimeProp;
    }

    /**
     * After the base setup, renames the property to the start key and alias, labels it with the
     * field name plus a localized ".开始" suffix, and excludes it from the database when no start
     * column name is set.
     */
    @Override
    protected void setDynamicProperty(DateTimeProp prop) {
        super.setDynamicProperty(prop);
        prop.setName(getStartDateFieldKey());
        prop.setAlias(getStartDateFieldName());
        prop.setDisplayName(joinLocaleString(getName(), getDisplayName(ResManager.loadKDString(".开始", "NoCodeDateRangeField_0", "bos-nocode-ext", new Object[0]), "NoCodeDateRangeField_0", "bos-nocode-ext")));
        prop.setDbIgnore(StringUtils.isBlank(getStartDateFieldName()));
        prop.setRegionType(getRegionType());
    }

    /**
     * Returns only the start property; the end property is registered on the same type as a side
     * effect, so callers that need it must look it up by getEndDateFieldKey.
     */
    @Override
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        // Uses the field builder's property when one is supplied, otherwise createDynamicProperty;
        // either way the result must be a NoCodeDateTimeProp or the cast fails.
        DynamicProperty property = callBuilderFunc(() -> this.fieldBuilder.createDynamicProperty(), () -> createDynamicProperty());
        setDynamicProperty((NoCodeDateTimeProp) property);
        dt.addProperty(property);
        //第一个属性加上提交时校验的属性，所有代码范围校验开始日期与结束日期应当在同一个属性中
        NoCodeDateTimeProp beginDateProp = (NoCodeDateTimeProp) property;
        if (beginDateProp == null) {
            throw new NullPointerException("registerproperty error,beginDateProp is null");
        }
        // The two properties point at each other's keys, and only the start one is flagged as the
        // range start, so range checks can find both ends from either property.
        beginDateProp.setRelateDateTimeRange(getEndDateFieldKey());
        beginDateProp.setStartDateTimeRange(true);
        // Applied again after the range links are set, re-establishing name, alias, label and
        // db-ignore on the start property.
        setDynamicProperty(beginDateProp);
        beginDateProp.setCustomProperty("_FieldType_", NoCodeDateRangeField.class.getSimpleName());
        // Repeats createDynamicProperty's format handling so both ends share the same date-or-time
        // setup.
        NoCodeDateTimeProp endDateProp = new NoCodeDateTimeProp();
        endDateProp.setFormatType(getFormatType());
        if (isDate()) {
            endDateProp.setFormatType(DateFormatEnum.DATE.getCode());
            endDateProp.setRegionType(FormatTypes.Date.getValue());
            endDateProp.setDisplayFormatString(YYYY_MM_DD);
        }
        endDateProp.setRelateDateTimeRange(getStartDateFieldKey());
        endDateProp.setName(getEndDateFieldKey());
        endDateProp.setAlias(getEndDateFieldName());
        // Shares the start property's table group so both columns are kept in the same table.
        endDateProp.setTableGroup(beginDateProp.getTableGroup());
        endDateProp.setDisplayName(joinLocaleString(getName(), getDisplayName(ResManager.loadKDString(".结束", "NoCodeDateRangeField_1", "bos-nocode-ext", new Object[0]), "NoCodeDateRangeField_1", "bos-nocode-ext")));
        endDateProp.setDbIgnore(StringUtils.isBlank(getEndDateFieldName()));
        endDateProp.setCustomProperty("_FieldType_", NoCodeDateRangeField.class.getSimpleName());
        endDateProp.setFeatures(getFeatures().getValue());
        // Registered through registerSimpleProperty, whereas the start property was added with
        // addProperty.
        dt.registerSimpleProperty(endDateProp);
        //日期范围是个整体，设置其中一个必录，另一个也必录
        if (isMustInput()) {
            endDateProp.setMustInput(isMustInput());
        }
        // Start and end defaults are normalized separately, so a blank side stays blank while the
        // other is formatted.
        NoCodeRangeInputTextField defValue = getDateRangeDefValue();
        if (defValue != null) {
            // 需要将低代码设置的日期默认值补齐
            beginDateProp.setNoCodeDefValue(getCorrectFmtDefValue(defValue.getStart()));
            endDateProp.setNoCodeDefValue(getCorrectFmtDefValue(defValue.getEnd()));
        }
        return beginDateProp;
    }

    /**
     * 对低代码日期范围默认值进行格式转换（补齐两位数）
     *
     * @param defValue 默认值
     * @return 格式转换后的默认值
     */
    private String getCorrectFmtDefValue(String defValue) {
        // Blank values and date-only fields return the input unchanged; only time-range defaults
        // can be rewritten.
        if (StringUtils.isBlank(defValue)) {
            return defValue;
        }
        if (!isDate()) {
            try {
                // 此处仅做校验时效性，不做时区转换
                InteTimeZone.getSysTimeZone().parse(defValue, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                return defValue;
            } catch (ParseException e) {
                try {
                    // 处理所有用户可见日期都要补齐为两位的要求
                    Date date = InteTimeZone.getSysTimeZone().parse(defValue, new SimpleDateFormat(YYYY_MM_DD));
                    // A value that parsed only as a plain date is written back in the full
                    // date-time pattern, the same one accepted by the first parse attempt.
                    return InteTimeZone.getSysTimeZone().format(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                } catch (ParseException e1) {
                    // e1 忽略
                    return defValue;
                }
            }
        }
        return defValue;
    }

    /**
     * Builds one entry per locale of str1 by appending str2's text for that locale, falling back
     * to str2.toString() when that text is blank; locales present only in str2 are dropped. For
     * example a name "Period" with suffix ".开始" gives "Period.开始" in each of the name's locales.
     */
    private static LocaleString joinLocaleString(LocaleString str1, LocaleString str2) {
        LocaleString str = new LocaleString();
        for (Map.Entry<String, String> entry : str1.entrySet()) {
            String localeId = entry.getKey();
            String val1 = entry.getValue();
            String val2 = str2.get(localeId);
            val2 = StringUtils.isBlank(val2) ? str2.toString() : val2;
            str.put(localeId, val1 + val2);
        }
        return str;
    }

    /**
     * Starts from the resource text as the default, then sets one entry per enabled language with
     * that language's prompt word, so labels follow whichever languages the integration service
     * reports.
     */
    private LocaleString getDisplayName(String desc, String resId, String projectName) {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> langs = inteService.getEnabledLang();
        LocaleString localeString = new LocaleString(ResManager.loadKDString(desc, resId, projectName, new Object[0]));
        for (EnabledLang enabledLang : langs) {
            Lang lang = Lang.from(enabledLang.getNumber());
            localeString.setItem(lang.toString(), PromptWordCacheNew.getPromptWord(desc, resId, lang, projectName, new Object[0]));
        }
        return localeString;
    }

    @SimplePropertyAttribute(name = "FormatType")
    @DefaultValueAttribute("NoCodeDateRangeField_3")
    public String getFormatType() {
        return this.formatType;
    }


    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }


    @ComplexPropertyAttribute(name = "DateRangeEmptyText")
    public NoCodeRangeInputTextField getRangeEmptyText() {
        return this.rangeEmptyText;
    }

    public void setRangeEmptyText(NoCodeRangeInputTextField rangeEmptyText) {
        this.rangeEmptyText = rangeEmptyText;
    }

    @ComplexPropertyAttribute(name = "DateRangeDefValue")
    public NoCodeRangeInputTextField getDateRangeDefValue() {
        return this.dateRangeDefValue;
    }

    public void setDateRangeDefValue(NoCodeRangeInputTextField dateRangeDefValue) {
        this.dateRangeDefValue = dateRangeDefValue;
    }

    /**
     * True only when formatType equals the date code exactly; null or any other code makes the
     * field a date-time range.
     */
    private boolean isDate() {
        return DateFormatEnum.DATE.getCode().equals(getFormatType());
    }


    @Override
    public boolean isFieldTypeChanged() {
        return this.isFieldTypeChanged;
    }


    @Override
    public void setFieldTypeChanged(boolean isChanged) {
        this.isFieldTypeChanged = isChanged;
    }


    @Override
    public String getModifyFlag() {
        return this.modifyFlag;
    }


    @Override
    public void setModifyFlag(String flag) {
        this.modifyFlag = flag;
    }

    /**
     * Derived from getKey on every call rather than stored, so a changed field key changes the
     * generated start property name.
     */
    @SimplePropertyAttribute
    public String getStartDateFieldKey() {
        return getKey() + "_startdate";
    }

    /**
     * registerProperty links the start property to this key and names the end property with it.
     */
    @SimplePropertyAttribute
    public String getEndDateFieldKey() {
        return getKey() + "_enddate";
    }
}
