/*
 * Defines a field that references records of another bill form and stores their primary keys as
 * one comma-separated string. loadRefBillObjects turns the keys into loaded records in key order,
 * using the key plus the configured display fields from getSelectFields. getBindingRefBillValue
 * flattens those records into rows of strings, with view permissions applied per field.
 * getDTValueFast trims reads to the keys the current user may see, unless the session is a shared
 * no-code session or the field is an inner-table reference. Validation adds a count check and a
 * required check that treats empty strings as missing. Several reference-field hooks from the
 * implemented interfaces return null or false here.
 */
package kd.bos.nocode.ext.property;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.session.impl.CodelessShareSessionServiceImpl;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.metadata.entity.field.SelectScope;
import kd.bos.nocode.ext.operation.validate.MinMaxCountValidator;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.proxy.PropertyHandleUtilProxy;
import kd.bos.nocode.ext.util.FormMetadataUtils;
import kd.bos.nocode.ext.validate.NoCodeRequiredValidator;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NcLocalCacheUtil;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

@PropInfo(name = "关联表单")
public class NoCodeMulRefBillProp extends FieldProp implements NoCodeProp, INoCodeRefBillProp, IRefBillField {
	private static final long serialVersionUID = -7607072286043384620L;
	private static final Log log = LogFactory.getLog(NoCodeMulRefBillProp.class);

	/**
	 * Cache type name under which getDTValueFast remembers, per global session id, whether the
	 * session is a shared no-code session.
	 */
	private static final String  CACHETYPE_SHARESESSION = "CacheType_shareSession";

	/**
	 * 关联表单显示属性 多个字段用逗号隔开
	 */
	private String propsDisplay;

	/**
	 * 是否多选 大于0为多选
	 */
	private int multi = 0;

	/**
	 * 单据实体ID
	 */
	private String billEntityId;

	/**
	 * 数据库字段类型
	 */
	private int dbType = -9;

	/**
	 * 数据范围
	 */
	private NoCodeDataRangeField dataRange = new NoCodeDataRangeField("0", "3");

	/**
	 * 选单范围
	 */
	private SelectScope selectScope = new SelectScope();

	private String noCodeDefValue;

	/** 关联行字段所在的表格字段Key */
	private String refTableKey;

	@Override
	@JsonProperty("PropsDisplay")
    @SimplePropertyAttribute(name = "PropsDisplay")
	public String getPropsDisplay() {
		return propsDisplay;
	}

	public void setPropsDisplay(String displayProperty) {
		this.propsDisplay = displayProperty;
	}

	@SimplePropertyAttribute(name = "Multi")
	@DefaultValueAttribute("0")
	public int getMulti() {
		return multi;
	}

	public void setMulti(int multi) {
		this.multi = multi;
	}

	@Override
	public String getOrgProp() {
		return null;
	}

	@Override
    @KSMethod
    @SimplePropertyAttribute
	public String getBillEntityId() {
		return billEntityId;
	}

	/**
	 * Display and number both resolve to the same main display property.
	 */
	@Override
	public String getDisplayProp() {
        return getMainDisplayProperty();
	}

	@Override
	public String getNumberProp() {
		return getMainDisplayProperty();
	}

	@Override
	public IDataEntityProperty getDispProp() {
		return null;
	}

	@Override
	public String getBillEntityId(IDataModel model) {
		return getBillEntityId();
	}

	@Override
	public IDataEntityType getComplexType() {
		return null;
	}

	@Override
	public FilterCondition getFilterCondition(IDataModel model) {
		return null;
	}

	@Override
	public FilterBuilder buildCoreFilter(IDataModel model) {
		return null;
	}

	@Override
	public List<QFilter> buildCoreFilterByString(IDataModel model) {
		return null;
	}

	@Override
	public boolean isShowOnlyAudited() {
		return false;
	}

	@Override
	public QFilter getBaseDataControlOrgQFilter(IDataModel model, String entityId) {
		return null;
	}

	@Override
	public String getClientType(String refPropKey) {
		return null;
	}

	@Override
	public String getBillStatus() {
		return null;
	}

	public void setBillEntityId(String baseEntityName) {
		this.billEntityId = baseEntityName;
	}

	@ComplexPropertyAttribute(name = "DataRange")
	public NoCodeDataRangeField getDataRange() {
		return dataRange;
	}

    public void setDataRange(NoCodeDataRangeField dataRange) {
        this.dataRange = dataRange;
    }

    @Override
	public Object getBindingRefBillValue(Object v) {
		// Only a non-blank String is resolved. Any other input, a missing form, no loaded records
		// or no converted rows all give null.
		if (v instanceof String && StringUtils.isNotBlank((String) v)) {
			String sValue = (String) v;
			BillEntityType dt = getBillEntityType();
			if (dt != null) {
				DynamicObject[] dynamicObjects = loadRefBillObjects(sValue, getSelectFields());
				if (dynamicObjects != null && dynamicObjects.length > 0) {
					String selectFields = getSelectFields();
					// fields follows getSelectFields, so column 0 of every row is the primary key
					// and the remaining columns are the existing display fields in configured
					// order.
					String[] fields = selectFields.split(",");
					final List<Map<String, Object>> resultData = PropertyHandleUtilProxy
							.toMapListRoot(dt.getName(), "$", dynamicObjects, Sets.newHashSet(fields));
					if (resultData != null && !resultData.isEmpty()) {
						// Rows past the limit of 1000 keep only their key column; see packageData.
						return packageData(resultData, fields, 1000);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds one String array per record, with columns in fields order. Rows whose index is
	 * greater than top fill only column 0 and leave the other columns null: with top 1000, index
	 * 1000 is still complete but index 1001 carries only its key. Columns the user may not view on
	 * the referenced form become empty strings, and so do null values.
	 */
	private Object[] packageData(List<Map<String, Object>> resultData, String[] fields, int top) {
		Object[] objs = new Object[resultData.size()];
		String fid = getBillEntityId();
        // The set of hidden field names for the referenced form is looked up once and used for all
        // rows.
        Set<String> hides = NoCodePermHelper.getNoViewFieldPermSet(fid);
		for (int i = 0; i < resultData.size(); i++) {
			Map<String, Object> dynamicObjectMap = resultData.get(i);
			Object[] arr = new String[fields.length];
			for (int j = 0; j < fields.length; j++) {
				if (i > top && j > 0) {
					continue;
				}
                if (hides.contains(fields[j])) {
                    arr[j] = "";
                } else {
                    arr[j] = dynamicObjectMap.get(fields[j]) == null ? ""
                            : String.valueOf(dynamicObjectMap.get(fields[j]));
                }
			}
			objs[i] = arr;
		}
		return objs;
	}

	@Override
	public DynamicObject[] loadRefBillObjects(String pks, String selects) {
		// Blank keys give an empty array, but a missing form gives null, so callers must handle
		// both.
		if (StringUtils.isBlank(pks)) {
			return new DynamicObject[0];
		}
		final String[] split = pks.split(",");
		final Object[] pkObjs = new Object[split.length];
		final BillEntityType dt = getBillEntityType();
		if (dt == null) {
			return null;
		}
		for (int i = 0; i < split.length; i++) {
			String sv = split[i];
			// Each text key is converted to the key type of the referenced entity, so the
			// in-filter and the map lookup below compare values of the same type.
			pkObjs[i] = NcEntityTypeUtil.convertPKValueType(dt, sv);
		}
		final String pkName = dt.getPrimaryKey().getName();
		final DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(dt.getName(), selects,
				new QFilter[] { new QFilter(pkName, "in", pkObjs) });
		// The loaded records are indexed by their id value so the loop below can return them in
		// the order the keys were given. Keys with no record are dropped, and a key repeated in
		// the input repeats its record: "3,1,3" with only 1 and 3 found yields records 3, 1, 3.
		final Map<Object, DynamicObject> id2DynObjMap = Arrays.stream(dynamicObjects)
				.collect(Collectors.toMap(e -> e.get("id"), Function.identity()));
		final List<DynamicObject> resultDynObjs = new ArrayList<>(dynamicObjects.length);
		for (Object pkObj : pkObjs) {
			DynamicObject dynObj = id2DynObjMap.get(pkObj);
			if (!Objects.isNull(dynObj)) {
				resultDynObjs.add(dynObj);
			}
		}
		return resultDynObjs.toArray(new DynamicObject[0]);
	}

	@Override
	public boolean isMultiSelect() {
		// Any positive multi value means multi-select.
		return getMulti() > 0;
	}

	@Override
	public String getSelectFields() {
		BillEntityType dt = getBillEntityType();
		if (dt == null) {
			return "";
		}
		ISimpleProperty primaryKey = dt.getPrimaryKey();
		// When the form exists, the primary key comes first. Display names not found on the
		// referenced entity are dropped, so PropsDisplay "name,foo" with no foo gives the key name
		// followed by name.
		List<String> props = new ArrayList<>(10);
		props.add(primaryKey.getName());
		if (StringUtils.isNotBlank(getPropsDisplay())) {
			final String[] split = getPropsDisplay().split(",");
			for (String f : split) {
				if (dt.findProperty(f) != null) {
					props.add(f);
				}
			}
		}
		return String.join(",", props);
	}

	@Override
	public Class<?> getPropertyType() {
		// The stored value is the comma-joined key string, not a reference object.
		return String.class;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public BillEntityType getBillEntityType() {
		// Returns null when the referenced form does not exist; the callers in this class treat
		// that as having no data.
		if (!NcEntityTypeUtil.isFormExist(getBillEntityNumber())) {
			return null;
		}
		return (BillEntityType) EntityMetadataCache.getDataEntityType(getBillEntityNumber());
	}

	@Override
	public IDataEntityProperty findProperty(String propertyName) {
		// Properties are looked up on the referenced entity, not on the entity that owns this
		// field.
		BillEntityType dt = getBillEntityType();
		if (dt == null) {
			return null;
		}
		return getBillEntityType().findProperty(propertyName);
	}

    @Override
    public List<AbstractValidator> getValidators(){
        List<AbstractValidator> validators = super.getValidators();
        // showType is read from the custom property map as text, and is null when that property is
        // absent.
        String showType = this.getCustomProperty("showType") == null ? null : this.getCustomProperty("showType").toString();
        //showType为2且不在分录中时，不添加校验器
        if ("2".equals(showType) && !(this.getParent() instanceof EntryType)) {
            return validators;
        }
        // Every configuration that passes the check above gets the count validator.
        validators.add(new MinMaxCountValidator(this, this.getName(), this.getDisplayName().toString()));
		if (this.isMustInput()) {
			// The standard required validator is replaced, so the required check uses
			// getValueComparator and counts empty strings as missing.
			validators.removeIf(RequiredValidator.class::isInstance);
			NoCodeRequiredValidator requiredValidator = new NoCodeRequiredValidator(
				this.getCompareProp(),
				this.getName(),
				this.getDisplayName().toString(),
				this.getValueComparator()
			);
			validators.add(requiredValidator);
		}
        return validators;
    }

	@Override
	public boolean isEnableNull() {
		return true;
	}

	@Override
	public IValueComparator getValueComparator() {
		// A value counts as empty when it is null or its text is empty; a string of spaces is not
		// empty.
		return o -> o == null || (o != null && StringUtils.isEmpty(o.toString()));
	}

	@Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// Defaults are computed only when the referenced form exists.
		if (NcEntityTypeUtil.isFormExist(getBillFormId())) {
			calcDefaultValue(model, dataEntity, rowIndex, this);
		}
    }

	@Override
	@ComplexPropertyAttribute(name = "SelectScope")
	public SelectScope getSelectScope() {
		return selectScope;
	}

	public void setSelectScope(SelectScope selectScope) {
		this.selectScope = selectScope;
	}

    @Override
	@SimplePropertyAttribute
    public String getNoCodeDefValue() {
        return noCodeDefValue;
    }

    public void setNoCodeDefValue(String noCodeDefValue) {
        this.noCodeDefValue = noCodeDefValue;
    }

	@SimplePropertyAttribute(name = "RefTableKey")
    public String getRefTableKey() {
        return refTableKey;
    }

    public void setRefTableKey(String refTableKey) {
        this.refTableKey = refTableKey;
    }

	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		// Blank stored text reads as null, not as an empty string.
		String value  = (String) super.getDTValueFast(dataEntity);
		if (StringUtils.isBlank(value)) {
			return null;
		}
		// 引用方所在主实体是共享会话生成的，无需进行权限判断
		final Boolean isNocodeShareSession = (Boolean) NcLocalCacheUtil.getOrCreateTransient(CACHETYPE_SHARESESSION,
				RequestContext.get().getGlobalSessionId(), key -> new CodelessShareSessionServiceImpl().isNocodeShareSession(key));
		if(isNocodeShareSession) {
			return value;
		}
		final String formId = getBillFormId();
		final String entityNumber = getBillEntityNumber();
		// 是否基础行关联字段
		final String refTableKey = getRefTableKey();
		// Inner-table row references return the stored keys with no permission check.
		if (StringUtils.isNotBlank(refTableKey) && FormMetadataUtils.isInnerTableRefBillProp(dataEntity, refTableKey)) {
			return value;
		}
		// Any failure of the view permission check hides the whole value by returning null.
		try {
			NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.view, FormMetaUtil.getAppIdByFormId(formId), entityNumber);
		} catch (Exception e) {
			return null;
		}
		// 只查询有权限的部分
		final List<QFilter> permFilters = NoCodePermHelper.getDataPermFilters(formId);
		// 没有数据权限过滤条件
		if (CollectionUtils.isEmpty(permFilters) || permFilters.stream().allMatch(Objects::isNull))
			return value;

		final int queryAll = -1;
		// Keys are compared as text, so the permitted keys are converted with String.valueOf
		// before matching.
		final List<String> validPkIds = QueryServiceHelper
			.queryPrimaryKeys(entityNumber, permFilters.toArray(new QFilter[0]), "", queryAll)
			.stream()
			.map(String::valueOf)
			.collect(Collectors.toList());
		// Keeps the stored keys found among the permitted ones, in stored order. Stored "5,7,9"
		// with permitted keys 7, 9 and 12 gives "7,9". If none match, the result is an empty
		// string, not null.
		return Splitter.on(",").splitToStream(value).filter(validPkIds::contains).collect(Collectors.joining(","));
	}
}
