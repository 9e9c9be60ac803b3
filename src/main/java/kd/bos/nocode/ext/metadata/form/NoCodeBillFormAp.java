/*
 * Form-level appearance point for a no-code bill form. It adds designer settings, background
 * styling and bill-number configuration as serializable properties. When the control map is built,
 * the base form's child items are wrapped in one grid panel, after any business-button entries are
 * removed. The top level then holds only that panel, typed "nocodebill", and the panel carries the
 * column span and background settings.
 */
package kd.bos.nocode.ext.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.RuntimeFormMeta;

/**
 * 无代码报业务单据-表单 AP
 */
public class NoCodeBillFormAp extends BillFormAp {

    /**
     * Fixed serialization id so stored instances of this class stay readable.
     */
    private static final long serialVersionUID = 8385476849354802214L;
    /**
     * Initial capacity for the grid panel map, which holds up to nine entries.
     */
    private static final int INITIALCAPACITY_10 = 10;
    private int columnSpan = 2;

    /**
     * JSON toggles for the designer's left component categories and right property bar, all
     * enabled by default. The titles are localized once, when the instance is created.
     */
    private String setting = "{\n" +
            "  \"Categories\": {\n" +
            "        \"title\": \"" + ResManager.loadKDString("组件库（左侧）", "NoCodeBillFormAp_0", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "    \"value\": true,\n" +
            "    \"items\": {\n" +
            "      \"CategoryGeneralContent\": { \n" +
            "        \"name\": \"" + ResManager.loadKDString("通用内容", "NoCodeBillFormAp_1", "bos-nocode-ext", new Object[0]) + "\", \n" +
            "        \"value\": true\n" +
            "      },      \n" +
            "      \"CategoryDisplayContent\": {\n" +
            "        \"name\": \"" + ResManager.loadKDString("展示内容", "NoCodeBillFormAp_2", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "        \"value\": true\n" +
            "      },\n" +
            "      \"CategoryArrangement\": {\n" +
            "        \"name\": \"" + ResManager.loadKDString("排列方式", "NoCodeBillFormAp_3", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "        \"value\": true\n" +
            "      },\n" +
            "      \"CategoryOperation\": {\n" +
            "        \"name\": \"" + ResManager.loadKDString("操作项", "NoCodeBillFormAp_4", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "        \"value\": true\n" +
            "      },\n" +
            "      \"CategorySystem\": {\n" +
            "        \"name\": \"" + ResManager.loadKDString("系统功能", "NoCodeBillFormAp_5", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "        \"value\": true\n" +
            "      },\n" +
            "      \"Outline\": {\n" +
            "        \"name\": \"" + ResManager.loadKDString("大纲", "NoCodeBillFormAp_6", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "        \"value\": true\n" +
            "      }\n" +
            "    }\n" +
            "  },\n" +
            "  \"Property\": {\n" +
            "    \"title\": \"" + ResManager.loadKDString("属性栏（右侧）", "NoCodeBillFormAp_7", "bos-nocode-ext", new Object[0]) + "\",\n" +
            "    \"value\": true\n" +
            "     }\n" +
            "}";


    /**
     * JSON flags: record info on, bill-number display off.
     */
    private String sysSetting = "{\"System_CategoryRecordInfo\": true, \"System_CategoryBillNo\": false}";

    private String backColor = "#F2F9FF";

    private String backImage = "/ncp/images/background_1.png";

    private boolean customStyle = false;

    /**
     * Default bill-number JSON: empty preview and prefix, date and time parts off, random number
     * set to 4.
     */
    private String billNoSetting = "{\n" +
            "  \"billNoPreview\": \"\",\n" +
            "  \"billNoPrefix\": \"\",\n" +
            "  \"billNoYMD\": false,\n" +
            "  \"billNoHMS\": false,\n" +
            "  \"billNoRandomNum\": 4\n" +
            "}";

    @Override
    public Map<String,Object> createControl() {
        Map<String,Object> formAp = super.createControl();
        formAp.put("type", "nocodebill");
        List<Map<String,Object>> items = new ArrayList<>();
        // Must run before "items" is overwritten on the next line, because getGridPanelMap reads
        // the base items from formAp.
        items.add(getGridPanelMap(formAp));
        formAp.put("items", items);
        return formAp;
    }

    private Map<String,Object> getGridPanelMap(Map<String,Object> formAp) {
        Map<String,Object> gridPanel = new HashMap<>(INITIALCAPACITY_10);
        gridPanel.put("type", "gridpanel");
        // With no form metadata, the panel has no caption key.
        if (formMetadata != null) {
            gridPanel.put("caption", formMetadata.getName());
        }
        // A fresh random id is generated on every call, so two builds of the same form give
        // different panel ids.
        gridPanel.put("id", Uuid16.create().toString());
        gridPanel.put("columnSpan", getColumnSpan());
        // Requires the base control to hold a List under "items". A null value would make the
        // removal step throw NullPointerException. The list is filtered in place and then reused
        // as the panel's children.
        List<Map<String,Object>> items = (List<Map<String,Object>>) formAp.get("items");
        removeNoCodeBizButtonAps(items);
        gridPanel.put("items", items);
        gridPanel.put("bc", getBackColor());
        gridPanel.put("backImage", getBackImage());
        gridPanel.put("customStyle", getCustomStyle());
        return gridPanel;
    }

    /**
     * Comparison ignores case; an item whose "type" is null is kept, because
     * equalsIgnoreCase(null) returns false.
     */
    private void removeNoCodeBizButtonAps(List<Map<String,Object>> items) {
        items.removeIf(i -> "bizButton".equalsIgnoreCase((String) i.get("type")));
        items.removeIf(i -> "bizBtnFlexPanel".equalsIgnoreCase((String) i.get("type")));
    }

    @Override
    public void buildDesignMeta(Map<String,Object> clientMeta, MetadataSerializer ser) {
        super.buildDesignMeta(clientMeta, ser);
    }

    @Override
    public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
        super.buildRuntimeMeta(metas, runtimeVersion);
    }

    /**
     * Returns the same "nocodebill" string that createControl writes as the control type.
     */
    protected String getModelType() {
        return "nocodebill";
    }

    /**
     * The attribute names given here are the property names used when the form metadata is
     * serialized.
     */
    @SimplePropertyAttribute(name = "BackImage")
    public String getBackImage() {
        return backImage;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    @SimplePropertyAttribute(name = "BackColor")
    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /**
     * The default value attributes record false and 2, the same values the fields start with, so
     * the serializer treats those values as defaults.
     */
    @SimplePropertyAttribute(name = "CustomStyle")
    @DefaultValueAttribute("false")
    public boolean getCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(boolean customStyle) {
        this.customStyle = customStyle;
    }

    @SimplePropertyAttribute(name = "ColumnSpan")
    @DefaultValueAttribute("2")
    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @SimplePropertyAttribute(name = "Setting")
    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    @SimplePropertyAttribute(name = "SysSetting")
    public String getSysSetting() {
        return sysSetting;
    }

    public void setSysSetting(String sysSetting) {
        this.sysSetting = sysSetting;
    }

    @SimplePropertyAttribute(name = "BillNoSetting")
    public String getBillNoSetting() {
        return billNoSetting;
    }

    public void setBillNoSetting(String billNoSetting) {
        this.billNoSetting = billNoSetting;
    }

}
