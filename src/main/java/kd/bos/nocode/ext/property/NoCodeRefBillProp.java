/*
 * Defines the no-code related-form field, a reference to another bill entity configured with
 * comma-separated display fields, a selection scope, a default expression and a reference table
 * key. Bound values become row arrays holding the referenced primary key first, then those display
 * fields that exist on the target type; the multi-select editor path also blanks fields the user
 * may not view. Reads through getDTValueFast are permission-gated: outside a no-code shared
 * session the reference is returned only if the user may view the target app and entity and the
 * row passes data-permission filters, otherwise null. Session and view-permission results are kept
 * in NcLocalCacheUtil transient caches.
 */
package kd.bos.nocode.ext.property;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Sets;

import java.sql.Types;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.session.impl.CodelessShareSessionServiceImpl;
import kd.bos.nocode.ext.metadata.entity.field.SelectScope;
import kd.bos.nocode.ext.property.annotations.PropInfo;
import kd.bos.nocode.ext.proxy.PropertyHandleUtilProxy;
import kd.bos.nocode.ext.util.FormMetadataUtils;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NcLocalCacheUtil;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 显示字段以逗号分隔
 */
@PropInfo(name = "关联表单")
public class NoCodeRefBillProp extends RefBillProp implements NoCodeProp, INoCodeRefBillProp {

	private static final long serialVersionUID = 5414677622934686533L;

	private static final Log log = LogFactory.getLog(NoCodeRefBillProp.class);

	private boolean refPropIdIsString = false;

	/**
	 * Transient cache namespace for share-session checks, keyed by global session id.
	 */
	private static final String CACHETYPE_SHARESESSION = "CacheType_shareSession";

	/**
	 * Namespace for view-permission results, keyed by appId_entityNumber.
	 */
	private static final String CACHETYPE_VERIFYFUNCPERM = "CacheType_verifyFuncPerm";

	/**
	 * Comma-separated field keys of the referenced bill to show; getSelectFields drops entries not
	 * found on the target type.
	 */
	private String propsDisplay = null;

	private SelectScope selectScope = new SelectScope();

	private String noCodeDefValue;

	@Override
	@JsonProperty("PropsDisplay")
	@SimplePropertyAttribute(name = "PropsDisplay")
	public String getPropsDisplay() {
		return propsDisplay;
	}

	public void setPropsDisplay(String displayProperty) {
		this.propsDisplay = displayProperty;
	}

	/**
	 * Returns a one-element array holding the row from getBindingRefBillValueByDynamicObject, or
	 * null for non-DynamicObject input. When the value's type is not a BillEntityType, the field's
	 * complex type is cast instead, so that type must be one.
	 */
	public Object getBindingRefBillValue(Object v, String displayProp) {
		if (!(v instanceof DynamicObject))
			return null;
		BillEntityType dt;
		if (((DynamicObject) v).getDataEntityType() instanceof BillEntityType) {
			dt = (BillEntityType) ((DynamicObject) v).getDataEntityType();
		} else {
			// 数据的类型不是单据类型时，使用关联表单本身的类型
			dt = (BillEntityType) this.getComplexType();
		}
		Object obj = getBindingRefBillValueByDynamicObject((DynamicObject) v, dt);
		return new Object[] { obj };
	}

	/**
	 * The object is flattened by PropertyHandleUtilProxy.toMapListRoot over the select fields, and
	 * packageData turns each map into a string array in getSelectFields order. The method returns
	 * null for non-DynamicObject input or an empty conversion.
	 */
	public Object getBindingRefBillValueFromMulRefEditor(Object v) {
		if (!(v instanceof DynamicObject)) {
			return null;
		}
		DynamicObject dynamicObject = (DynamicObject)v;
		BillEntityType dt;
		if (dynamicObject.getDataEntityType() instanceof BillEntityType){
			dt = (BillEntityType)dynamicObject.getDataEntityType();
		} else {
			dt = (BillEntityType)this.getComplexType();
		}
		String selectFields = getSelectFields(dt);
		String [] fields = selectFields.split(",");
		List<Map<String, Object>> resultData = PropertyHandleUtilProxy.toMapListRoot(dt.getName(), "$", new DynamicObject[]{dynamicObject} , Sets.newHashSet(fields));
		if (resultData == null || resultData.isEmpty()) {
			return null;
		}
		return packageData(resultData, fields);
	}

	/**
	 * Builds one String[] per map with columns aligned to fields. Fields the current user may not
	 * view on this bill, and null values, become "". For example, fields [id,name,amount] with
	 * amount hidden give ["1001","abc",""].
	 */
	private Object[] packageData(List<Map<String, Object>> resultData, String[] fields) {
		Object[] objs = new Object[resultData.size()];
		String fid = this.getBillEntityId();
		Set<String> hides = NoCodePermHelper.getNoViewFieldPermSet(fid);
		for (int i =0; i < resultData.size(); i ++) {
			Map<String, Object> dynamicObjectMap = resultData.get(i);
			Object[] arr = new String[fields.length];
			for (int j = 0; j < fields.length; j ++) {
				if (hides.contains(fields[j])) {
					arr[j] = "";
				} else {
					arr[j] = dynamicObjectMap.get(fields[j]) == null ? "" : String.valueOf(dynamicObjectMap.get(fields[j]));
				}
			}
			objs[i] = arr;
		}
		return objs;
	}

	/**
	 * Reads each select field straight from the object. The primary key is returned as a string
	 * and localized values through getLocaleValue. For a nested related-form value, the nested
	 * bill is loaded and its main display property is taken, which costs one loadSingle per such
	 * field. Other values are returned as is. Missing properties and null values become "".
	 */
	private Object getBindingRefBillValueByDynamicObject(DynamicObject obj, BillEntityType dt) {
		String selectFields = getSelectFields(dt);
		String[] props = selectFields.split(",");
		Object[] arr = new Object[props.length];
		ISimpleProperty primaryKey = dt.getPrimaryKey();
		for (int i = 0; i < props.length; i++) {
			IDataEntityProperty p = dt.findProperty(props[i]);
			if (p != null && p.getValue(obj) != null) {
				Object valueFast = p.getValue(obj);
				if (primaryKey.getName().equalsIgnoreCase(props[i])) {
					arr[i] = valueFast.toString();
				} else if (valueFast instanceof OrmLocaleValue) {
					arr[i] = ((OrmLocaleValue) valueFast).getLocaleValue();
				} else if (p instanceof INoCodeRefBillProp && valueFast instanceof DynamicObject) {
					// 嵌套的关联表单，取其主显示属性的值
					final String nestDisplayProp = ((INoCodeRefBillProp) p).getMainDisplayProperty();
					DynamicObject nestRefObj = BusinessDataServiceHelper.loadSingle(((DynamicObject)valueFast).getPkValue(), ((INoCodeRefBillProp) p).getBillEntityNumber(), nestDisplayProp);
					arr[i] = nestRefObj.get(nestDisplayProp);
				} else {
					arr[i] = valueFast;
				}
				if (arr[i] == null) {
					arr[i] = "";
				}
			} else
				arr[i] = "";
		}
		return arr;
	}

	public FilterField createFilterField(MainEntityType mainType, String propName) {
		return new FilterField(mainType, this, null, null, null);
	}

	/**
	 * Exactly one filter field, built on this property as a whole.
	 */
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		FilterField filterField = this.createFilterField(mainType, this.getName());
		filterFields.add(filterField);
		return filterFields;
	}

	public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
		return new AnalysisField(mainType, this, null, null, null);
	}

	public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		List<AnalysisField> analysisFields = new ArrayList<>();
		AnalysisField analysisField = this.createAnalysisField(mainType, this.getName());
		if (analysisField != null) {
			analysisFields.add(analysisField);
		}
		return analysisFields;
	}

	@Override
	public IDataEntityProperty findProperty(String propertyName) {
		return EntityMetadataCache.getDataEntityType(getBillEntityNumber()).findProperty(propertyName);
	}

	/**
	 * The primary key always comes first, followed by the PropsDisplay entries in order that exist
	 * on dt; unknown names are dropped and repeats are kept. For example, "name,bogus,amount" with
	 * primary key id gives "id,name,amount".
	 */
	public String getSelectFields(BillEntityType dt) {
		ISimpleProperty primaryKey = dt.getPrimaryKey();
		List<String> props = new ArrayList<>(10);
		props.add(primaryKey.getName());
		if (StringUtils.isNotBlank(getPropsDisplay())) {
			String[] split = getPropsDisplay().split(",");
			for (String f : split) {
				if (dt.findProperty(f) != null) {
					props.add(f);
				}
			}
		}
		return String.join(",", props);
	}

	/**
	 * Each comma-separated token is converted to the target primary-key type. The loaded rows are
	 * then re-emitted in input order through a map keyed by their "id" field. Keys that matched no
	 * row are dropped, and a key repeated in the input appears twice. Blank input gives an empty
	 * array without querying.
	 */
	public DynamicObject[] loadRefBillObjects(String pks, String selects) {
		if (StringUtils.isBlank(pks)) {
			return new DynamicObject[0];
		}
		String[] split = pks.split(",");
		Object[] pkObjs = new Object[split.length];
		BillEntityType dt = getBillEntityType();
		for (int i=0; i < split.length; i++) {
			String sv = split[i];
			pkObjs[i] = NcEntityTypeUtil.convertPKValueType(dt, sv);
		}
		String pkName = dt.getPrimaryKey().getName();
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(dt.getName(), selects, new QFilter[]{new QFilter(pkName, "in", pkObjs)});

		Map<Object, DynamicObject> id2DynObjMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(e -> e.get("id"), Function.identity()));
		List<DynamicObject> resultDynObjs = new ArrayList<>(dynamicObjects.length);
		for (Object pkObj : pkObjs) {
			DynamicObject dynObj = id2DynObjMap.get(pkObj);
			if (!Objects.isNull(dynObj)) {
				resultDynObjs.add(dynObj);
			}
		}
		return resultDynObjs.toArray(new DynamicObject[]{});
	}

	public boolean isMultiSelect() {
		return false;
	}

	public BillEntityType getBillEntityType() {
		return (BillEntityType) EntityMetadataCache.getDataEntityType(getBillEntityNumber());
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
	public DynamicSimpleProperty createRefIDProp() {
		return super.createRefIDProp();
	}

	@Override
	public void setComplexType(IDataEntityType dynamicObjectType) {
		super.setComplexType(dynamicObjectType);
	}

	@JsonProperty("refPropIdIsString")
	@SimplePropertyAttribute(name = "refPropIdIsString")
	public boolean isRefPropIdIsString() {
		return refPropIdIsString;
	}

	public void setRefPropIdIsString(boolean refPropIdIsString) {
		this.refPropIdIsString = refPropIdIsString;
	}

	@Override
	@ComplexPropertyAttribute(name = "SelectScope")
	public SelectScope getSelectScope() {
		return selectScope;
	}

	public void setSelectScope(SelectScope selectScope) {
		this.selectScope = selectScope;
	}

	/**
	 * No default is computed when the referenced form does not exist.
	 */
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// 表单存在的情况下，才计算默认值
		if (NcEntityTypeUtil.isFormExist(this.getBillFormId())) {
			calcDefaultValue(model, dataEntity, rowIndex, this);
		}
	}

	/**
	 * With no ref id property, the column falls back to BIGINT, matching the Long fallback in
	 * getPropertyType.
	 */
	@Override
	public int getDbType() {
		if (getRefIdProp() == null) {
			return Types.BIGINT;
		}
		return super.getDbType();
	}

	@Override
	public Class<?> getPropertyType() {
		IDataEntityType complexType = super.getComplexType();
		// getComplexType为空时，按Long类型处理
		if (complexType == null) {
			return Long.class;
		}
		return super.getPropertyType();
	}

	private String refTableKey;

	@SimplePropertyAttribute(name = "RefTableKey")
	public String getRefTableKey() {
		return refTableKey;
	}

	public void setRefTableKey(String refTableKey) {
		this.refTableKey = refTableKey;
	}

	/**
	 * Checks run in order: null stays null, and no-code shared sessions and inner-table references
	 * skip all checks. An unresolvable appId or failed view permission gives null. With no
	 * non-null data-permission filters the value is returned; otherwise it is returned only if a
	 * matching row exists under those filters.
	 */
	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
        Object value = super.getDTValueFast(dataEntity);
		// Id值可能为空，null后续不需要校验
		if (Objects.isNull(value)) {
			return null;
		}

		// 缓存share-session判断结果
		Boolean isNocodeShareSession = (Boolean) NcLocalCacheUtil.getOrCreateTransient(CACHETYPE_SHARESESSION, RequestContext.get().getGlobalSessionId(),
				(key)-> new CodelessShareSessionServiceImpl().isNocodeShareSession(key));

		if(isNocodeShareSession){
			return value;
		}

		final String formId = this.getBillFormId();
		final String entityNumber = this.getBillEntityNumber();
		final String refTableKey = this.getRefTableKey();
		// 子表关联无需校验数据权限
		if (StringUtils.isNotBlank(refTableKey) && FormMetadataUtils.isInnerTableRefBillProp(dataEntity, refTableKey)) {
			return value;
		}

		String appId;
		try {
			appId = FormMetaUtil.getAppIdByFormId(formId);
		} catch (RestApiException rae) {
			// formId获取不到appId时，不返回字段值
			return null;
		}

		// 当前用户无单据应用的查看权限，清理该字段值。
		// 缓存权限校验结果
		String cacheKey = String.format("%s_%s", appId, entityNumber);
		// Cached under appId_entityNumber, so repeated reads in the same cache scope skip the
		// permission service.
		Boolean isVerifyFuncPermPass = (Boolean) NcLocalCacheUtil.getOrCreateTransient(CACHETYPE_VERIFYFUNCPERM, cacheKey, (key) -> isVerifyFuncPermPass(appId,entityNumber));

		if (!isVerifyFuncPermPass) {
			return null;
		}

		List<QFilter> permFilters = NoCodePermHelper.getDataPermFilters(formId);

		// 无过滤条件
		if(CollectionUtils.isEmpty(permFilters) || permFilters.stream().allMatch(Objects::isNull)){
			return value;
		}
		// 加上主键过滤
		QFilter pkFilter = new QFilter(dataEntity.getDynamicObjectType().getPrimaryKey().getName(), "=", getPkValue(value));
		permFilters.add(pkFilter);
		if (QueryServiceHelper.exists(entityNumber, permFilters.toArray(new QFilter[0]))) {
			return value;
		}
		return null;
    }

	/**
	 * Turns the throwing permission check into a boolean; any exception, including a denial,
	 * counts as not permitted.
	 */
	private Boolean isVerifyFuncPermPass(String appId, String entityNumber){
		try {
			NoCodePermHelper.verifyFuncPermPassTemp(FuncPermItemEnum.view, appId, entityNumber);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A loaded DynamicObject yields its own primary key; a bare id is converted to the key type of
	 * the complex type, which must be a DynamicObjectType.
	 */
	private Object getPkValue(Object value) {
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		return NcEntityTypeUtil.convertPKValueType((DynamicObjectType) this.getComplexType(), value);
	}

}
