/*
 * Defines a designer field that references records of another form: one record, or several when
 * Multi is above zero. That flag drives the later steps. createDynamicProperty builds a
 * NoCodeMulRefBillProp or a NoCodeRefBillProp, setDynamicProperty checks the target form id and
 * fills in the settings for that type, and getFieldDBType and getFieldLen size the storage column.
 * createEditor turns the same state into the client editor map. The target id can be set directly
 * or through setBillEntityIdEx, and setDynamicProperty clears it when the form no longer exists.
 */
package kd.bos.nocode.ext.metadata.entity.field;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.ext.form.field.NoCodeMulRefBillEdit;
import kd.bos.nocode.ext.metadata.entity.helper.FieldCreateEditorHelper;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.metadata.DataFillMap;
import kd.bos.nocode.metadata.INoCodeRefBillField;
import kd.bos.nocode.utils.NcEntityTypeUtil;

@DataEntityTypeAttribute(name = "NoCodeMulRefBillField")
public class NoCodeMulRefBillField extends Field<DynamicProperty> implements INoCodeRefBillField, IFieldTypeChangeSupport {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Column length reserved per referenced item; needFieldLen multiplies it by the data range
	 * maximum when the field is multi-select.
	 */
	private static final int NUMBER_OF_PER_COUNT = 36;
	/**
	 * Only the initial capacity of the dataFill list, not a limit.
	 */
	private static final int NUMBER_OF_MAP = 10;
	private static final String BOS_NOCODE_EXT = "bos-nocode-ext";

	// 关联的表单id，可为逗号分隔的多个id
	protected String billEntityIdEx = null;
	// 是否多选，大于0为多选
	private int multi = 0;
	// 显示的属性有哪些，格式：字段名1,字段名2,字段名3...
	protected String propsDisplay = null;

	/**
	 * Loaded through ResManager when the field is constructed, so it holds the text for the
	 * language in effect at that moment.
	 */
	private String defaultDisplay = ResManager.loadKDString("暂无数据", "NoCodeMulRefBillField_0", BOS_NOCODE_EXT);

	/**
	 * Default range "0" to "100"; needFieldLen parses the max, which gives 100 × 36 = 3600 for a
	 * multi-select field.
	 */
	private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "100");

	private List<DataFillMap> dataFill = new ArrayList<DataFillMap>(NUMBER_OF_MAP);

	private String billEntityId;

	private int displaySelectedForm = 1;

	private LocaleString emptyText;

	private SelectScope selectScope = new SelectScope();

	private String delimiter = "";

	@SimplePropertyAttribute
	public String getBillEntityId() {
		return billEntityId;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	@ComplexPropertyAttribute(name = "SelectScope")
	public SelectScope getSelectScope() {
		return selectScope;
	}

	public void setSelectScope(SelectScope selectScope) {
		this.selectScope = selectScope;
	}

	public void setBillEntityId(String billEntityId) {
		this.billEntityId = billEntityId;
	}

	/**
	 * Branches on the property type that createDynamicProperty built. A missing target id adds a
	 * build error that names the field by its display name's default item, or by its property name
	 * when there is no display name. In the multi branch that error returns at once, so neither
	 * the id nor the compare config is copied.
	 */
	@Override
	protected void setDynamicProperty(DynamicProperty prop) {
		super.setDynamicProperty(prop);

		if (prop instanceof NoCodeMulRefBillProp) {
			NoCodeMulRefBillProp mulRefBillProp = (NoCodeMulRefBillProp) prop;
			mulRefBillProp.setMustInput(isMustInput());
			if (getBillEntityId() == null) {
				String name;
				if (mulRefBillProp.getDisplayName() != null) {
					name = mulRefBillProp.getDisplayName().getDefaultItem();
				} else {
					name = mulRefBillProp.getName();
				}
				addBuildError(1, "BillEntityId", ResManager.loadKDString("“%s”关联的“关联其他表单”不能为空", "NoCodeMulRefBillField_1",
						BOS_NOCODE_EXT, new Object[] { name }));
				return;
			}
			mulRefBillProp.setBillEntityId(this.getBillEntityId());
			mulRefBillProp.setCompareTypeConfig(this.getCompareTypeConfig());
			// 关联了视图且以列表方式显示的非明细字段，该字段变成必填
			if (!StringUtils.isBlank(this.getRefTableId()) && "2".equals(this.getShowType()) && !isEntryField()) {
				mulRefBillProp.setCustomProperty("FieldRequired", "1");
			}
		} else {
			NoCodeRefBillProp refBillProp = (NoCodeRefBillProp) prop;
			if (getBillEntityId() != null) {
				// 取得真实的单据number
				refBillProp.setBillEntityId(NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId()));
				// The first entry of propsDisplay serves as the display, number and search
				// property; for "name,number" that is "name", and for a blank list it is "".
				refBillProp.setDisplayProp(this.getMainDisplayProperty());
				refBillProp.setNumberProp(this.getMainDisplayProperty());
				refBillProp.setEditSearchProp(this.getMainDisplayProperty());
				// The referenced id is treated as a string, and dbIgnore is set on this property.
				refBillProp.setRefPropIdIsString(true);
				refBillProp.setDbIgnore(true);
				refBillProp.setCompareTypeConfig(getCompareTypeConfig());
				// 关联了视图且以列表方式显示的非明细字段，该字段变成必填
				if (!StringUtils.isBlank(this.getRefTableId()) && "2".equals(this.getShowType()) && !isEntryField()) {
					refBillProp.setCustomProperty("FieldRequired", "1");
				}

				boolean isFormExist = NcEntityTypeUtil.isFormExist(getBillEntityId());
				if (!isFormExist) {
					String errorMsg = ResManager.loadKDString("表单不存在，可能已经被删除", "NoCodeMulRefBillField_2",
							BOS_NOCODE_EXT);
					addBuildError(1, "BillEntityId", errorMsg);
					// Clearing the id adds the build error only once, and later reads of
					// getBillEntityId return null.
					setBillEntityId(null);
				}
			} else {
				String name;
				if (refBillProp.getDisplayName() != null) {
					name = refBillProp.getDisplayName().getDefaultItem();
				} else {
					name = refBillProp.getName();
				}
				addBuildError(1, "BillEntityId", ResManager.loadKDString("“%s”关联的“关联其他表单”不能为空", "NoCodeMulRefBillField_1",
						BOS_NOCODE_EXT, new Object[] { name }));
			}
		}
	}

	/**
	 * Treats a parent id of exactly three characters as an entry field: "abc" gives true, while a
	 * blank or a longer id gives false.
	 */
	private boolean isEntryField() {
		if (StringUtils.isBlank(this.getParentId())) {
			return false;
		}
		if (this.getParentId().length() == 3) {
			// 明细字段的parentId长度为3
			return true;
		}
		return false;
	}

	@Override
	public Map<String, Object> createEditor() {

		// 关联了视图且以列表方式显示的非明细字段，不生成编辑器
		if (!StringUtils.isBlank(this.getRefTableId()) && "2".equals(this.getShowType()) && !isEntryField()) {
			// Returns an empty but mutable map instead of a full editor for list-shown view
			// references that are not entry fields.
			return new HashMap<String, Object>(16);
		}

		Map<String, Object> editor = super.createEditor();

		if ("2".equals(this.getShowType())) {
			editor.put("type", "refbilllist");
		} else {
			editor.put("type", "refbill");
		}
		editor.put("refbilltype", NcEntityTypeUtil.getRealBillEntityNumber(this.getBillEntityId()));
		editor.put("multi", this.getMulti());
		// The helper runs after type, refbilltype and multi are put and before the keys below, so
		// any of those later keys it also sets are overwritten by the values put here.
		FieldCreateEditorHelper.setupEditor(this, editor);
		editor.put("dataRange", this.getDataRange());
		editor.put("propsDisplay", this.getPropsDisplay());
		editor.put("dispSelected", this.getDisplaySelectedForm());
		editor.put("showType", this.getShowType());
		editor.put("defaultDisplay", this.getDefaultDisplay());
		return editor;
	}

	@JsonProperty("PropsDisplay")
	@SimplePropertyAttribute(name = "PropsDisplay")
	public String getPropsDisplay() {
		return propsDisplay;
	}

	public void setPropsDisplay(String displayProperty) {
		this.propsDisplay = displayProperty;
	}

	protected FieldEdit createServerEditor() {
		return new NoCodeMulRefBillEdit();
	}

	// 生成动态字段属性
	@Override
	protected DynamicProperty createDynamicProperty() {
		// The multi branch also copies the multi count, the column type from getFieldDBType and
		// the data range; the single branch leaves those to setDynamicProperty and the defaults.
		if (isMultiSelect()) {
			NoCodeMulRefBillProp prop = new NoCodeMulRefBillProp();
			prop.setPropsDisplay(this.getPropsDisplay());
			prop.setMulti(this.getMulti());
			prop.setDbType(this.getFieldDBType());
			prop.setDataRange(this.getDataRange());
			prop.setSelectScope(this.getSelectScope());
			prop.setNoCodeDefValue(this.getNoCodeDefValue());
			prop.setCustomProperty("_FieldType_", NoCodeMulRefBillField.class.getSimpleName());
			prop.setCustomProperty("showType", this.getShowType());
			if (!StringUtils.isBlank(this.getRefTableKey())) {
				prop.setRefTableKey(getRefTableKey());
			}
			prop.setBillEntityId(this.getBillEntityId());
			return prop;
		}

		NoCodeRefBillProp prop = new NoCodeRefBillProp();
		prop.setPropsDisplay(this.getPropsDisplay());
		prop.setNoCodeDefValue(this.getNoCodeDefValue());
		prop.setSelectScope(this.getSelectScope());
		prop.setCustomProperty("_FieldType_", NoCodeMulRefBillField.class.getSimpleName());
		if (!StringUtils.isBlank(this.getRefTableKey())) {
			prop.setRefTableKey(getRefTableKey());
		}
		prop.setCustomProperty("showType", this.getShowType());
		prop.setBillEntityId(this.getBillEntityId());
		return prop;
	}

	@SimplePropertyAttribute
	public String getBillEntityIdEx() {
		return billEntityIdEx;
	}

	// 逗号分隔的多个表单id，取最后一个作为关联表单id
	public void setBillEntityIdEx(String billEntityIdEx) {
		this.billEntityIdEx = billEntityIdEx;
		if (StringUtils.isNotBlank(billEntityIdEx)) {
			String[] split = billEntityIdEx.split(",");
			this.setBillEntityId(split[split.length - 1]);
		} else {
			this.setBillEntityId(billEntityIdEx);
		}
	}

	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("0")
	public int getMulti() {
		return multi;
	}

	public void setMulti(int multi) {
		this.multi = multi;
	}

	@SimplePropertyAttribute(name = "DefaultDisplay")
	@DefaultValueAttribute("暂无数据")
	public String getDefaultDisplay() {
		return defaultDisplay;
	}

	@ComplexPropertyAttribute(name = "DataRange")
	public NoCodeDataRangeField getDataRange() {
		return dataRange;
	}

	public void setDataRange(NoCodeDataRangeField dataRange) {
		this.dataRange = dataRange;
	}

	public void setDefaultDisplay(String defaultDisplay) {
		this.defaultDisplay = defaultDisplay;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = DataFillMap.class, name = "DataFill")
	public List<DataFillMap> getDataFill() {
		return dataFill;
	}

	public void setDataFill(List<DataFillMap> dataFill) {
		this.dataFill = dataFill;
	}

	/**
	 * Returns a single space as the column default value.
	 */
	public String getDBDefValue() {
		return " ";
	}

	/**
	 * Multi-select fields always use type code 2011. Single-select fields copy the primary key
	 * type of the referenced main entity and fall back to -5 when that entity type or its primary
	 * key is missing.
	 */
	public int getFieldDBType() {
		if (this.isMultiSelect()) {
			return 2011;
		}

		int pkType = -5;
		// 单选时取关联表单主键的数据类型
		BillEntityType dt = NcEntityTypeUtil.getMainEntityType(getBillEntityId());
		if (dt != null && dt.getPrimaryKey() != null) {
			pkType = dt.getPrimaryKey().getDbType();
		}
		return pkType;
	}

	public int getFieldLen() {
		return needFieldLen();
	}

	/**
	 * For multi-select the length is max × 36, raised to at least 36: max "0" gives 36, and "50"
	 * gives 1800. A negative max, or a product that overflows to a negative value, also ends at
	 * 36. A max that is not numeric makes parseInt throw NumberFormatException.
	 */
	protected int needFieldLen() {
		if (this.isMultiSelect()) {
			int max = 100;
			if (this.getDataRange() != null) {
				max = Integer.parseInt(getDataRange().getMax());
			}
			int len = max * NUMBER_OF_PER_COUNT;
			if (len < NUMBER_OF_PER_COUNT) {
				len = NUMBER_OF_PER_COUNT;
			}
			return len;
		} else {
			return NUMBER_OF_PER_COUNT;
		}
	}

	private String showType = "1";

	@SimplePropertyAttribute(name = "ShowType")
	@DefaultValueAttribute("1")
	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * Zero and any negative Multi value both mean single-select.
	 */
	public boolean isMultiSelect() {
		return this.getMulti() > 0;
	}

	private boolean isFieldTypeChanged;
	private String modifyFlag;

	/**
	 * Transient, so Java serialization skips it; it is only set through setFilter.
	 */
	private transient FilterCondition filter;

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
		return modifyFlag;
	}

	@Override
	public void setModifyFlag(String flag) {
		this.modifyFlag = flag;
	}

	/**
	 * Splits on commas and takes the first part, so ",name" yields "".
	 */
	protected String getMainDisplayProperty() {
		// 取显示属性的第一项作为显示参照的主字段
		if (StringUtils.isNotBlank(this.getPropsDisplay())) {
			return this.getPropsDisplay().split(",")[0];
		} else {
			return "";
		}
	}

	@SimplePropertyAttribute(name = "DisplaySelectedForm")
	@DefaultValueAttribute("1")
	public int getDisplaySelectedForm() {
		return displaySelectedForm;
	}

	public void setDisplaySelectedForm(int displaySelected) {
		this.displaySelectedForm = displaySelected;
	}

	private String noCodeDefValue;
	private String refTableId;
	private String refTableKey;

	@SimplePropertyAttribute
	public String getNoCodeDefValue() {
		return noCodeDefValue;
	}

	public void setNoCodeDefValue(String noCodeDefValue) {
		this.noCodeDefValue = noCodeDefValue;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	@SimplePropertyAttribute(name = "RefTableId")
	public String getRefTableId() {
		return refTableId;
	}

	public void setRefTableId(String refTableId) {
		this.refTableId = refTableId;
	}

	@SimplePropertyAttribute(name = "RefTableKey")
	public String getRefTableKey() {
		return refTableKey;
	}

	public void setRefTableKey(String refTableKey) {
		this.refTableKey = refTableKey;
	}
}
