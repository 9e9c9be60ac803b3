/*
 * Entry (grid) metadata for no-code forms, with an extra mode for entries backed by a
 * NoCodeRefBillTable. createControl adds title, frozen-column and mobile display settings, and for
 * a reference table either suppresses the control entirely or adds its selection options and
 * required flag. createColumns rewrites the sequence column's width and header from the
 * configurable sequence name, and customCreateColumn lets fields build their own columns.
 * createRuntimeControl builds a NoCodeRefBillTableGrid for reference tables and copies this
 * control's custom properties into both the grid and the table.
 */
package kd.bos.nocode.ext.metadata.form.control;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.AbstractGrid;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.nocode.ext.form.control.NoCodeRefBillTableGrid;
import kd.bos.nocode.ext.metadata.entity.NoCodeRefBillTable;
import kd.bos.nocode.ext.metadata.form.EntryFieldSupport;

/**
 * 单据体
 */
public class NoCodeEntryAp extends EntryAp {
    private static final long serialVersionUID = -6603384450728921413L;

    /**
     * Frozen-column setting, sent to the client as FrozToCol; stays null unless set.
     */
    private String frozenToColPc = null;
    /**
     * Header text of the sequence column, read by createColumns; initially the localized word for
     * "sequence number".
     */
    private String SeqName = ResManager.loadKDString("序号", "NoCodeEntryAp_0", "bos-nocode-ext");
    private boolean showBatImportBtn = false;
    private boolean showBatExportBtn = false;
    private final static int DEFAULT_COLUMN_SPAN = 4;
    private int columnSpan = DEFAULT_COLUMN_SPAN; //栅格布局，GRID属性 字段占几格 默认为4格
    private String titleArea = "show"; //标题栏
    private boolean showSeqField = true; // 单据体的序号是否显示
    private int mobShowModel = 1;//移动端分录显示模式,默认为1

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("TitleArea", getTitleArea());
        control.put("FrozToCol", getFrozenToColPc());
        control.put("showModel", getMobShowModel());
        // Plain entries stop here and keep only the parent keys plus the three just added.
        if(!(this.getEntry() instanceof NoCodeRefBillTable)) {
            return control;
        }
        NoCodeRefBillTable table = (NoCodeRefBillTable) this.getEntry();
        // Show type "1" returns an empty, immutable map, dropping every key built above, including
        // those from the parent.
        if ("1".equals(table.getShowType())) {
            //直接显示单据体
            return Collections.emptyMap();
        }
        control.put("multi", table.getMulti());
        control.put("dataRange", table.getDataRange());
        control.put("propsDisplay", table.getPropsDisplay());
        control.put("type","reftable");
        control.put("showType", table.getShowType());
        //控制单据录必填
        if(this.getCustomProperties().containsKey("FieldRequired")){
        	if("3".equals(this.getCustomProperties().get("FieldRequired"))){
        		//单据体录
        		control.put("mi", true);
        		table.setEntryMustInput(true);
        	}else if("2".equals(this.getCustomProperties().get("FieldRequired"))){
        		//明细必录
        		control.put("mi", true);
        		table.setEntryMustInput(true);
        	}else{
        		control.put("mi", false);
        	}
        	
        }
        // A blank empty text on the table falls back to the localized "please select" prompt,
        // wrapped in a LocaleString.
        control.put("emptytip",StringUtils.isBlank(table.getEmptyText())?new LocaleString(ResManager.loadKDString("请选择","NoCodeEntryAp_1","bos-nocode-ext")):table.getEmptyText());
        control.put("tips", this.getCtlTips());

        return control;
    }

    @SimplePropertyAttribute(name = "FrozenToColPc")
    public String getFrozenToColPc() {
        return frozenToColPc;
    }

    public void setFrozenToColPc(String frozenToColPc) {
        this.frozenToColPc = frozenToColPc;
    }

    @SimplePropertyAttribute(name = "SeqName")
    @DefaultValueAttribute("序号")
    public String getSeqName() {
        return SeqName;
    }

    public void setSeqName(String seqName) {
        SeqName = seqName;
    }

    @SimplePropertyAttribute(name = "ShowBatExportBtn")
    @DefaultValueAttribute("false")
    public boolean isShowBatExportBtn() {
        return showBatExportBtn;
    }

    public void setShowBatExportBtn(boolean showBatExportBtn) {
        this.showBatExportBtn = showBatExportBtn;
    }

    @SimplePropertyAttribute(name = "ShowBatImportBtn")
    @DefaultValueAttribute("false")
    public boolean isShowBatImportBtn() {
        return showBatImportBtn;
    }

    public void setShowBatImportBtn(boolean showBatImportBtn) {
        this.showBatImportBtn = showBatImportBtn;
    }

    @SimplePropertyAttribute(name = "ColumnSpan")
    @DefaultValueAttribute("4")
    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @SimplePropertyAttribute(name = "TitleArea")
    @DefaultValueAttribute("show")
    public String getTitleArea() {
        return titleArea;
    }

    public void setTitleArea(String titleArea) {
        this.titleArea = titleArea;
    }

    @SimplePropertyAttribute(name = "MobShowModel")
    @DefaultValueAttribute("1")
    public int getMobShowModel() {
        return mobShowModel;
    }

    public void setMobShowModel(int mobShowModel) {
        this.mobShowModel = mobShowModel;
    }

    @Override
    protected List<Object> customCreateColumn(ControlAp<?> item) {
        // 字段自行生成列时不取父类值
        if (item instanceof EntryFieldSupport){
            return ((EntryFieldSupport) item).createColumn();
        }
        return super.customCreateColumn(item);
    }



    @SimplePropertyAttribute(name = "ShowSeqField")
    @DefaultValueAttribute("true")
    public boolean isShowSeqField() {
        return showSeqField;
    }

    /**
     * Also pushes the flag into the inherited showSeq setting, so both places agree.
     */
    public void setShowSeqField(boolean showSeqField) {
        this.showSeqField = showSeqField;
        // 对齐底层
        this.setShowSeq(showSeqField);
    }

    /**
     * Reading showSeq always returns showSeqField, so the two cannot drift apart.
     */
    public boolean isShowSeq() {// 序号跟随showSeqField
        return this.isShowSeqField();
    }

    @Override
    protected List<Object> createColumns() {
        // Only the sequence column, matched by dataIndex "seq" ignoring case, is changed. The
        // others pass through untouched.
        List<Object> cols = super.createColumns();
        for (Object col : cols) {
            if (col instanceof Map) {
                Map<String, Object> c = (Map<String, Object>)col;
                if ("seq".equalsIgnoreCase((String)c.get("dataIndex"))) {
                    // Width is 60 by default and widens to 100 when the name is longer than two
                    // characters. For example, the two-character default name keeps 60, while a
                    // four-character name gets 100.
                    c.put("width", 60);
                    if (StringUtils.length(this.getSeqName()) > 2) { // 序列标题长度大于2时，适当加宽
                        c.put("width", 100);
                    }
                    c.put("header", new LocaleString(this.getSeqName()));//设置序号头
                }
            }
        }
        return cols;
    }

    @Override
    protected AbstractGrid createRuntimeControl() {
        // Reference tables get a dedicated grid carrying the referenced bill key, entity id,
        // multi-select flag and source form. Other entries use the parent's grid.
        if(this.getEntry() instanceof NoCodeRefBillTable) {
        	NoCodeRefBillTableGrid grid = new NoCodeRefBillTableGrid();
        	NoCodeRefBillTable table = (NoCodeRefBillTable) this.getEntry();
        	grid.setRefBillKey(table.getRefBillKey());
        	grid.setBillEntityIdEx(table.getBillEntityIdEx());
        	grid.setMulti(table.getMulti());
            grid.setSourceForm(table.getSourceForm());
        	//将entryAp的自定义属性传递到Grid和单据体
        	if(this.getCustomProperties().containsKey("Status")) {
        		grid.setGridStatus((String) this.getCustomProperties().get("Status"));
        	}
        	// Every custom property is copied into both the grid and the table, overwriting
        	// same-named keys they already hold.
        	for(Map.Entry<String, Object> entry:this.getCustomProperties().entrySet()) {
        		grid.getCustomProperties().put(entry.getKey(), entry.getValue());
        		table.getCustomProperties().put(entry.getKey(), entry.getValue());
        	}
        	return grid;
        }
        return super.createRuntimeControl();
    }

}
