/*
 * Date field for no-code forms whose formatType selects one of four granularities: "1" date, "2"
 * year-month, "3" year, and anything else (including null) date-time. The same switch drives the
 * server editor class and, through getClientType, the client editor type. createDynamicProperty
 * hands formatType and the default value to a NoCodeDateTimeProp, so the runtime side sees the
 * same choice.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.nocode.ext.form.field.NoCodeDateEdit;
import kd.bos.nocode.ext.form.field.NoCodeDateTimeEdit;
import kd.bos.nocode.ext.form.field.NoCodeYearEdit;
import kd.bos.nocode.ext.form.field.NoCodeYearMonthEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeDateTimeProp;
import kd.bos.nocode.metadata.IDateFormatSupport;

/**
 * 无代码-日期
 */
@DataEntityTypeAttribute(name = "NoCodeDateField")
public class NoCodeDateField extends DateTimeField implements IDateFormatSupport {

    private static final long serialVersionUID = 7606874127346391224L;

    /**
     * 格式类型：'1' 日期，'2' 年月，'3' 年，其他 日期时间
     */
    private String formatType = "1";

    private String noCodeDefValue;

    /**
     * Overrides the IDateFormatSupport getter. The default "1" in both the annotation and the
     * initializer makes a new field a plain date.
     */
    @Override
    @SimplePropertyAttribute(name = "FormatType")
    @DefaultValueAttribute("1")
    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    @SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

    @Override
    protected DateTimeProp createDynamicProperty() {
        NoCodeDateTimeProp prop = new NoCodeDateTimeProp();
        prop.setFormatType(getFormatType());
        prop.setNoCodeDefValue(getNoCodeDefValue());
        prop.setCustomProperty("_FieldType_", NoCodeDateField.class.getSimpleName());
        return prop;
    }

    @Override
    protected FieldEdit createServerEditor() {
        // A null formatType is mapped to "" because switching on a null String throws
        // NullPointerException. "" then falls to default, so null yields NoCodeDateTimeEdit.
        String type = getFormatType() == null ? "" : getFormatType();
        switch (type) {
            case "1":
                return new NoCodeDateEdit();
            case "2":
                return new NoCodeYearMonthEdit();
            case "3":
                return new NoCodeYearEdit();
            default:
                return new NoCodeDateTimeEdit();
        }
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // type and formatType are put after super.createEditor(), so they replace any values the
        // base class wrote for those keys before the shared setup runs.
        editor.put("type", getClientType());
        editor.put("formatType", getFormatType());
        FieldCreateEditorHelper.setupEditor(this, editor);
        return editor;
    }

    /**
     * 与NoCodeDateTimeProp的客户端类型一致
     */
    private String getClientType() {
        // Mirrors the switch in createServerEditor, so both must change together. For example,
        // formatType "2" gives client type "month", paired with NoCodeYearMonthEdit on the server.
        String type = getFormatType() == null ? "" : getFormatType();
        switch (type) {
            case "1":
                return "date";
            case "2":
                return "month";
            case "3":
                return "year";
            default:
                return "datetime";
        }
    }
}
