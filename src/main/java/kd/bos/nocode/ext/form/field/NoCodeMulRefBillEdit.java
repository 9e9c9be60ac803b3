/*
 * Backs a form field that picks one or more records from another form, answering requests from its
 * client control and sending results back through client control methods. The lookup path
 * (getLookUpList) loads rows directly with BusinessDataServiceHelper. The list paths
 * (getListQuery, getSelectedDisp, getListConfig and the id resolution in postBack) go through the
 * internal REST query service instead. Before querying, the lookup and list paths check view or
 * publish permission, depending on whether the parent page cache holds a share id. They then
 * combine the field's configured select scope, caller filters and selected keys into one filter.
 * Replies carry the control key "k", the original "args" and a row index "r" so the client can
 * match them to the request. postBack turns a list, a map or a filter string into a
 * comma-separated id string before the base editor stores it. Both NoCodeMulRefBillProp and the
 * single-value NoCodeRefBillProp (compatibility mode) are handled.
 */
package kd.bos.nocode.ext.form.field;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.BillConsts;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDataRangeField;
import kd.bos.nocode.ext.metadata.entity.field.SelectScope;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.proxy.EntityTypeUtilsProxy;
import kd.bos.nocode.ext.proxy.FuzzySearchUtilsProxy;
import kd.bos.nocode.ext.proxy.PropertyHandleUtilProxy;
import kd.bos.nocode.ext.util.FormMetadataUtils;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.mservice.NoCodeFilterService;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.property.INoCodeRichTextProp;
import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.SaveRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.model.RestApiResponse;
import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.params.RestApiSaveParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.api.sys.SysServiceFormId;
import kd.bos.nocode.restapi.common.constant.ApiVersion;
import kd.bos.nocode.restapi.common.constant.HttpMethod;
import kd.bos.nocode.restapi.common.constant.OperationType;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.JsonUtil;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.nocode.servicehelper.AssociationServiceHelper;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.utils.BlackFormUtil;
import kd.bos.nocode.utils.FieldTreeBuilder;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NoCodeOrgServiceHelper;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.url.UrlService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 自由表单 - 多选关联其他业务对象编辑器
 *
 * @see kd.bos.nocode.ext.property.NoCodeMulRefBillProp
 */
@KSObject
public class NoCodeMulRefBillEdit extends FieldEdit implements NoCodeReadableEdit, NoCodeEdit {

    /**
     * Page size used by getTableData and getSelectedDisp when the client sends null as args[0].
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Shared initial capacity for the small maps and lists built for REST requests and
     * select-field lists.
     */
    private static final int INITIAL_CAPACITY = 10;
    /**
     * Position in the lookup args of the already selected keys, which may arrive as an ArrayList
     * or as a comma-separated string.
     */
    private static final int ARGS_IDX_SELECTED = 3;
    /**
     * Position of the order-by text in list-query args, used both by getTableData and by the map
     * form of getRealSelectedIds.
     */
    private static final int ARGS_IDX_ORDER_BY = 4;
    /**
     * Minimum length of each lookup row array. With only cprop and the primary key (two columns),
     * rows still get three slots, and the unused slot stays "".
     */
    private static final int KEY_FIELDS_MIN_COUNT = 3;

    // 方法名称常量
    private static final String SET_LIST_QUERY = "setListQuery";
    /**
     * Names of client control methods that receive query results, called through
     * invokeControlMethod on either the field key or the entry control key.
     */
    private static final String SET_SELECTED_DISP = "setSelectedDisp";
    private static final String SET_LIST_CONFIG = "setListConfig";
    private static final String SET_FILTER_ITEM_LOOK = "setFilterItemLook";
    private static final String SET_ENTRY_DATA = "setEntryData";
    private static final String SET_HEAD_FIELD_FILTER_ITEM = "setHeadFieldFilterItem";

    /**
     * Logger for failures of the REST and dispatch calls; those failures are also shown to the
     * user as error notifications.
     */
    private static final Log logger = LogFactory.getLog(NoCodeMulRefBillEdit.class);


    /**
     * Resource project name passed to ResManager.loadKDString for every localized message in this
     * editor.
     */
    private static final String BOS_NOCODE_EXT = "bos-nocode-ext";

    // 常量定义
    private static final String FROM_REF_BILL = "fromrefbill";

    /**
     * Client method called with the current binding value to roll the control back after
     * checkDataRange rejects a selection.
     */
    private static final String RESET_VALUE = "resetValue";

    /**
     * Keys of the map form of a postBack value: "v" holds an extra filter string and "f" holds
     * list-query args laid out as in getTableData.
     */
    private static final String KEY_V = "v";
    private static final String KEY_F = "f";
    /**
     * Key under which each reply echoes the client's original argument list, so the client can
     * tell which request a result answers.
     */
    private static final String ARGS = "args";
    /**
     * Client method that receives the result of listConfig; the other list replies use
     * SET_LIST_CONFIG instead.
     */
    private static final String LIST_CONFIG = "listConfig";

    /**
     * 检查关联表单标识是否为空
     * <p>
     * 关联表单标识为空时抛出异常，提示中包含字段显示名称。
     * 
     * @throws KDBizException 当关联的表单标识为空时抛出
     */
    protected void checkNullException() {
        // Called as a guard before the field is used: without a referenced form id, no lookup or
        // list query can be built.
        if (StringUtils.isBlank(getBillEntityId())) {
            // Uses the default-locale display name, so the message names the field the same way
            // whatever the user's language.
            final String name = this.prop.getDisplayName().getDefaultItem();
            // 错误消息格式: \"%s\"关联的\"关联其他表单\"不能为空
            final String errors = ResManager.loadKDString("“%s”关联的“关联其他表单”不能为空", "NoCodeMulRefBillEdit_0",
                    BOS_NOCODE_EXT, name);
            throw new KDBizException(errors);
        }
    }

    /**
     * Gets the display property configuration.
     *
     * @return the property display configuration string from the reference bill property
     */
    protected String getDisplayProperty() {
        // Works for both the single and the multi reference property, since both are read through
        // INoCodeRefBillProp. The returned comma-separated field list feeds getSelectFields and
        // the displayProperty query parameter.
        final INoCodeRefBillProp dprop = (INoCodeRefBillProp) this.getProperty();
        return dprop.getPropsDisplay();
    }

    /**
     * Gets the default filter rows configuration.
     *
     * @return the list of filter rows configured for default selection scope, or empty list if not enabled
     */
    protected List<Map<String, Object>> getDefaultFilterRows() {
        // Returns a fresh empty list when the select scope is disabled, so callers only need an
        // emptiness check before adding filters.
        final SelectScope selectScope = (SelectScope) ((INoCodeRefBillProp) this.getProperty()).getSelectScope();
        if (!selectScope.isEnable()) {
            return new ArrayList<>(0);
        }
        // Serialising the scope value to JSON and parsing it back yields a list of plain maps that
        // the following steps can edit in place.
        final List<Map<String, Object>> defaultFilterRows = SerializationUtils.fromJsonStringToList(
                SerializationUtils.toJsonString(selectScope.getValue()), Map.class);
        // 特殊处理: 如果引用的是行政组织,将parent字段转换为组织结构中的上级名称
        if ("bos_adminorg".equalsIgnoreCase(((INoCodeRefBillProp) this.getProperty()).getBillEntityId())) {
            // For the administrative-organisation form, a row on "parent" is redirected to
            // structure.viewparent.name, so the filter matches the parent name held in the
            // organisation structure.
            defaultFilterRows.stream().filter(e -> "parent".equalsIgnoreCase((String) e.get("fieldName")))
                    .forEach(e -> e.put("fieldName", "structure.viewparent.name"));
        }
        // parseExpression resolves expressions in the rows against the current model, so the
        // default range can depend on values already entered on the form being edited.
        final NoCodeDefValueCalculatorService defValueCalculatorService = (NoCodeDefValueCalculatorService) ServiceFactory
                .getService("NoCodeDefValueCalculatorService");
        defValueCalculatorService.parseExpression(defaultFilterRows, this.getModel());
        return defaultFilterRows;
    }

    /**
     * Gets the binding value.
     *
     * @param bctx the binding context
     * @return the binding value, and returns null if the raw value is null
     */
    @Override
    public Object getBindingValue(BindingContext bctx) {
        // A null raw value short-circuits to null, so the property-specific conversion only ever
        // sees a non-null value.
        final Object v = super.getBindingValue(bctx);
        if (v == null) {
            return null;
        }
        return this.getBindingRefBillValue(v);
    }

    /**
     * Converts a stored value into the shape the client control displays. The multi property
     * converts it directly; any other property is cast to NoCodeRefBillProp, so this editor
     * expects one of those two property types.
     */
    protected Object getBindingRefBillValue(final Object v) {
        final IDataEntityProperty prop = this.getProperty();
        if (prop instanceof NoCodeMulRefBillProp) {
            final NoCodeMulRefBillProp dprop = (NoCodeMulRefBillProp) prop;
            return dprop.getBindingRefBillValue(v);
        }
        // No.1 引用其他表单兼容模式
        final NoCodeRefBillProp dprop = (NoCodeRefBillProp) prop;
        return dprop.getBindingRefBillValueFromMulRefEditor(v);
    }

    /**
     * Gets the look-up list.
     *
     * @param args the search parameters, with args[1] being the search key and args[3] being the selected primary keys
     */
    public void getLookUpList(final List<Object> args) {
        // With no referenced form the client still gets a reply, an empty map with only "r" added,
        // so the control does not wait for data.
        if (StringUtils.isBlank(this.getBillEntityId())) {
            this.lookUpListInvoke(new HashMap<>());
            return;
        }
        // A null args list sends nothing back at all, unlike the empty-map replies above and
        // below.
        if (args != null) {
            // getMainEntityType returns null when the form number is blank or the form no longer
            // exists; the client then receives an empty reply.
            final BillEntityType dt = this.getMainEntityType();
            if (dt == null) {
                this.lookUpListInvoke(new HashMap<>());
                return;
            }
            this.lookUpListInvoke((this.getLookUpData(args, dt)));
        }
    }

    /**
     * Gets look up data.
     *
     * @param args the args
     * @param dt   the dt
     * @return the look up data
     */
    public Map<String, Object> getLookUpData(final List<Object> args, final BillEntityType dt) {
        // args[1] is the search text; null becomes "" and surrounding whitespace is trimmed, so "
        // ab " searches for "ab".
        String searchKey = (String) args.get(1);
        if (searchKey == null) {
            searchKey = "";
        }
        // 去除搜索关键字的首尾空白字符
        searchKey = searchKey.trim();
        // args[3] holds the keys already chosen; they are converted to the primary-key type of the
        // referenced entity before being used in filters.
        final Object[] selectedPks = parseSelectedPks(args, dt);
        // At most 50 unselected rows are shown. queryDataForLookup asks for 51 so that the extra
        // row reveals whether a further page exists.
        final int top = 50;
        final Map<String, Object> data = new HashMap<>();
        final String formId = this.getBillEntityId();
        // Column definitions come from the same select fields as the data rows and include the
        // primary key. Rich text, graphic display, attachment, image and entry fields are left
        // out, matching the types skipped by defaultIgnoreProp.
        final FieldTreeBuilder fieldTreeBuilder = new FieldTreeBuilder(formId);
        final List<ShowColumnInfo> fieldTree = fieldTreeBuilder.withFeature(FieldTreeBuilder.Feature.IncludePK, FieldTreeBuilder.Feature.AttachmentDetail)
                .withSelectFields(this.getSelectFields())
                .withoutFieldTypes(FieldTreeBuilder.FieldType.NoCodeRichTextField, FieldTreeBuilder.FieldType.NoCodeGraphicDisplayField,
                        FieldTreeBuilder.FieldType.NoCodeAttachmentUploadField, FieldTreeBuilder.FieldType.NoCodeImageUploadField, FieldTreeBuilder.FieldType.EntryField)
                .build();
        data.put("columns", fieldTree);
        // item1 holds the rows, each a list of strings starting with cprop; item2 tells the client
        // whether more rows exist beyond the page.
        final Tuple<List<Object>, Boolean> qData = queryDataForLookup(
                searchKey, dt, top, selectedPks);
        data.put("data", qData.item1);
        data.put("next", qData.item2);
        data.put("k", this.key);
        data.put("size", top);
        // Echoing args lets the client match this reply to the search that produced it.
        data.put(ARGS, args);
        return data;

    }

    /**
     * 解析已选中的主键值
     *
     * @param args 参数列表
     * @param dt   实体类型
     * @return 已选中主键数组
     */
    private Object[] parseSelectedPks(List<Object> args, BillEntityType dt) {
        String selectedStr;
        Object[] selectedPks;
        selectedStr = "";
        selectedPks = new Object[0];
        // 处理已选中的主键列表
        if (args.get(ARGS_IDX_SELECTED) instanceof ArrayList && !((ArrayList<?>) args.get(ARGS_IDX_SELECTED)).isEmpty()) {
            final ArrayList<Object> pks = (ArrayList<Object>) args.get(ARGS_IDX_SELECTED);
            if (!pks.isEmpty()) {
                selectedPks = new Object[pks.size()];
                for (int i = 0; i < pks.size(); i++) {
                    selectedPks[i] = NcEntityTypeUtil.convertPKValueType(dt, pks.get(i));
                }
            }
        } else if (args.get(ARGS_IDX_SELECTED) instanceof String && StringUtils.isNotBlank((String) args.get(ARGS_IDX_SELECTED))) {
            // 处理逗号分隔的主键字符串
            selectedStr = (String) args.get(ARGS_IDX_SELECTED);
            // The string form is split on commas, so "101,102" becomes two converted keys in that
            // order.
            final String[] split = selectedStr.split(",");
            selectedPks = new Object[split.length];
            for (int i = 0; i < split.length; i++) {
                selectedPks[i] = NcEntityTypeUtil.convertPKValueType(dt, split[i]);
            }
        } else {
            // Null, an empty list, a blank string or any other type all mean nothing is selected.
            selectedPks = new Object[0];
        }
        return selectedPks;
    }

    /**
     * 查询用于下拉框显示的数据
     *
     * @param searchKey   搜索关键字
     * @param dt          实体类型
     * @param top         限制数量
     * @param selectedPks 已选中的主键
     * @return 查询结果元组
     */
    private Tuple<List<Object>, Boolean> queryDataForLookup(final String searchKey, final BillEntityType dt, final int top, final Object[] selectedPks) {
        // Builds the lookup rows in four stages: permission check, filtered query of unselected
        // rows, a separate query of the selected rows, then conversion into positional string
        // arrays.
        List<Object> data = new ArrayList<>();
        final String selectFields = this.getSelectFields();
        // 获取字段权限设置，用于过滤字段
        final Set<String> hides = NoCodePermHelper.getNoViewFieldPermSet(dt.getName());
        final List<String> collect = Arrays.stream(selectFields.split(",")).collect(Collectors.toList());
        collect.removeIf(hides::contains);
        final String[] fields = collect.toArray(new String[0]);
        // Newest records first; the same order is used for the selected-row query.
        final String orderBys = "id desc";
        List<Map<String, Object>> resultData;
        final List<String> searchFields = new ArrayList<>();
        // 从显示属性中提取可搜索的字段
        final String displayProperty = this.getSelectFields();
        if (StringUtils.isNotBlank(displayProperty)) {
            for (final String key : displayProperty.split(",")) {
                if (EntityTypeUtilsProxy.existProperty(dt, key)) {
                    searchFields.add(key);
                }
            }
        }
        boolean check;
        // 获取表单参数，判断是否为分享模式
        final FormShowParameter showParameter = this.getView().getFormShowParameter();
        final String appId = showParameter.getAppId();
        // Share mode is decided from the share id kept in the parent view's page cache, so this
        // method expects the editor's view to have a parent view.
        final boolean share = NoCodePermHelper.isShare(appId, showParameter.getFormId(), this.getView().getParentView().getPageCache().get("noCodeShareId"));
        final String formId = dt.getName();
        // Outside share mode the user needs view permission on the referenced form; in share mode
        // the form must be published in the app. Failing either returns no rows and no next page.
        if (!share) {
            // 普通模式下检查无码查看权限
            check = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, formId);
            if (!check) {
                return new Tuple(Collections.EMPTY_LIST, false);
            }
        } else if (share) {
            // 分享模式下检查应用发布权限
            check = NoCodePermHelper.checkPublishEnt(appId, formId);
            if (!check) {
                return new Tuple(Collections.EMPTY_LIST, false);
            }
        }
        // Filters are combined in order: configured select scope, data-permission filters (normal
        // mode only), exclusion of selected keys, then the fuzzy search.
        List<QFilter> filters = new ArrayList<>();
        final List<Map<String, Object>> defaultFilterRows = this.getDefaultFilterRows();
        if (!CollectionUtils.isEmpty(defaultFilterRows)) {
            // 处理默认过滤条件
            final NoCodeFilterService noCodeFilterService = (NoCodeFilterService) ServiceFactory.getService("NoCodeFilterService");
            final QFilter[] defaultQFilters = noCodeFilterService.getQFilters(formId, defaultFilterRows);
            CollectionUtils.addAll(filters, defaultQFilters);
        }
        if (!share) {
            // 添加数据权限过滤器
            final List<QFilter> permFilters = NoCodePermHelper.getDataPermFilters(formId);
            filters.addAll(permFilters);
        }
        // 排除已选中的数据
        if (selectedPks.length > 0) {
            // Selected records are excluded here because they are loaded by their own query below,
            // so each appears only once in the result.
            final QFilter filter = new QFilter("id", "not in", selectedPks);
            filters.add(filter);
        }
        if (StringUtils.isNotBlank(searchKey)) {
            // 处理搜索关键字
            Collection<IDataEntityProperty> properties = dt.getAllFields().values();
            properties = properties.stream().filter(p -> searchFields.contains(p.getName())).collect(Collectors.toList());
            // The fuzzy search runs only over properties whose names are in the search field list
            // built above.
            QFilter filter = FuzzySearchUtilsProxy.getSearchQFilter(dt.getName(), properties, searchKey);
            if (selectedPks.length > 0) {
                filter = filter.or(new QFilter("id", "in", selectedPks));
            }
            filters.add(filter);
            // Asks for top + 1 rows, for example 51 when top is 50, so the page-size check at the
            // end can see whether more rows exist.
            resultData = queryData(dt, filters.toArray(new QFilter[filters.size()]), orderBys, top + 1, selectedPks);
        } else {
            resultData = queryData(dt, filters.toArray(new QFilter[filters.size()]), orderBys, top + 1, selectedPks);
        }
        int selectedCount = 0;
        if (selectedPks.length > 0) {
            // 查询并添加已选中的数据到结果集
            final List<Map<String, Object>> selectedData = queryData(dt, new QFilter[]{new QFilter("id", "in", selectedPks)}, orderBys, top + 1, selectedPks);
            if (selectedData != null && !selectedData.isEmpty()) {
                selectedCount = selectedData.size();
                // With a search the selected rows go after the matches; without one they lead the
                // list so the current choices show first.
                if (StringUtils.isNotBlank(searchKey)) {
                    // 有搜索关键字时追加已选数据
                    resultData.addAll(selectedData);
                } else {
                    // 无搜索关键字时将已选数据放在前面
                    resultData.addAll(0, selectedData);
                }
            }
        }
        // 在首位添加cprop字段，用于标识行状态
        final List<String> list = new ArrayList<>(Arrays.asList(fields));
        // cprop sits in column 0 and carries the row state JSON that queryData writes for rows
        // that may not be chosen.
        list.add(0, "cprop");
        final String[] newFields = list.toArray(new String[0]);
        // Array length is the number of columns or 3, whichever is larger. For example, four
        // select fields plus cprop gives 5 slots; the key alone plus cprop gives 2, raised to 3.
        final int keyFieldsCount = Math.max(newFields.length, KEY_FIELDS_MIN_COUNT);
        // 处理查询结果，构建下拉框数据格式
        // 每行arr[0]为cprop，其后依次为各显示字段的值
        for (int i = 0; i < resultData.size(); i++) {
            final Map<String, Object> dynamicObjectMap = resultData.get(i);
            // The arrays are String[] seen as Object[], filled with "" first so columns the row
            // lacks become empty text rather than null.
            final Object[] arr = new String[keyFieldsCount];
            for (int j = 0; j < keyFieldsCount; j++) {
                arr[j] = "";
            }
            // 将字段值填充到显示数组中
            this.setDataByFields(newFields, dynamicObjectMap, arr);
            // 根据搜索关键字过滤数据
            if (!StringUtils.isNotBlank(searchKey) || Arrays.stream(arr).anyMatch(a -> a != null && ((String) a).contains(searchKey)) || this.existPkInSelected(selectedPks, dynamicObjectMap.get(dt.getPrimaryKey().getName()))) {
                data.add(Arrays.asList(arr));
            }
        }
        // 已选数据不计入分页
        final Boolean hasNext = data.size() - selectedCount > top;
        return new Tuple(data, hasNext);
    }

    /**
     * 检查主键是否在已选中列表中
     *
     * @param selectedPks 已选中的主键数组
     * @param pk          要检查的主键值
     * @return 如果主键在已选中列表中返回true，否则返回false
     */
    private boolean existPkInSelected(final Object[] selectedPks, final Object pk) {
        // Compares keys by their string forms, ignoring case, so a Long 101 matches the string
        // "101". A null key or an empty selection never matches.
        if (selectedPks == null || selectedPks.length == 0 || pk == null) {
            return false;
        }
        final String pkStr = pk.toString();
        for (int i = 0; i < selectedPks.length; i++) {
            final Object curr = selectedPks[i];
            if (curr == null) {
                continue;
            }
            final String currStr = curr.toString();
            if (pkStr.equalsIgnoreCase(currStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行数据查询
     *
     * @param dt          实体类型
     * @param filters     查询过滤器
     * @param orderBys    排序条件
     * @param top         限制数量
     * @param selectedPks 已选中的主键
     * @return 查询结果列表
     */
    private List<Map<String, Object>> queryData(final BillEntityType dt, QFilter[] filters, final String orderBys, final int top, final Object[] selectedPks) {
        // Loads rows of the referenced entity and turns them into maps. Along the way it adds
        // fixed filters for the organisation and user forms and marks rows that may not be chosen
        // because of an association.
        final String selectFields = this.getSelectFields();
        // 添加特殊实体的默认过滤条件
        if ("bos_adminorg".equalsIgnoreCase(dt.getName())) {
            // 行政组织：未冻结、01视图、行政组织、根组织及其下级
            filters = ArrayUtils.add(filters, new QFilter("structure.isfreeze", "=", Boolean.FALSE));
            filters = ArrayUtils.add(filters, new QFilter("structure.view.number", "=", "01"));
            filters = ArrayUtils.add(filters, new QFilter("fisadministrative", "=", Boolean.TRUE));
            filters = ArrayUtils.add(filters, new QFilter("structure.vieworg.id", "=", NoCodeOrgServiceHelper.getRootOrgId()).or(QFilter.like("structure.longnumber", NoCodeOrgServiceHelper.getRootNumberSuffixLike())));
        } else if ("bos_user".equalsIgnoreCase(dt.getName())) {
            // 用户：启用状态、非特定类型
            filters = ArrayUtils.add(filters, new QFilter("enable", "=", Boolean.TRUE));
            filters = ArrayUtils.add(filters, new QFilter("usertype", "!=", "7"));
        }
        // When the association check returns true, item2 names a property on the referenced
        // entity. That property is loaded along with the select fields so rows already linked
        // elsewhere can be marked.
        final Tuple<Boolean, String> tuple = AssociationServiceHelper.existAssociation(this.getView().getEntityId(), this.getKey());
        String lastFields = selectFields;
        if (tuple.item1) {
            lastFields = lastFields + "," + tuple.item2;
        }
        // 执行查询
        final DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(dt.getName(), lastFields, filters, orderBys, top);
        // Only the loaded field names are kept in each row map, including the association field
        // when it was added.
        final List<Map<String, Object>> rows = PropertyHandleUtilProxy.toMapListRoot(dt.getName(), "$", dynamicObjects, Sets.newHashSet(lastFields.split(",")));
        if (tuple.item1) {
            // 处理关联字段，已被关联的行添加禁用状态
            for (final Map<String, Object> row : rows) {
                // For a single reference, a row is disabled when its association value is set and
                // does not point to the record being edited. The state is written into cprop as a
                // JSON string such as {"_state_":"disabled"}.
                final DynamicProperty property = dt.getProperty(tuple.item2);
                if (property instanceof NoCodeRefBillProp) {
                    if (row.get(tuple.item2) != null && !this.containSelf(row, tuple.item2 + ".id")) {
                        final Map<String, Object> o = (row.get("cprop") == null) ? new HashMap<>() : ((HashMap) row.get("cprop"));
                        o.put("_state_", "disabled");
                        row.put("cprop", SerializationUtils.toJsonString(o));
                    }
                } else {
                    if (!(property instanceof NoCodeMulRefBillProp)) {
                        continue;
                    }
                    final NoCodeMulRefBillProp prop = (NoCodeMulRefBillProp) property;
                    // For a multi reference, a row is disabled once its value already holds as
                    // many keys as the property's maximum. For example, with max 2 the value "5,9"
                    // splits into 2 segments and is disabled, while "5" is not.
                    final int max = Integer.parseInt(prop.getDataRange().getMax());
                    final String value = (row.get(tuple.item2) == null) ? null : row.get(tuple.item2).toString();
                    if (StringUtils.isBlank(value) || value == null) {
                        continue;
                    }
                    // A row whose id is among the selected keys (compared as Long) stays enabled,
                    // so the user can keep or remove an existing choice. selectedPks is null when
                    // this is called from fixupRowTitle.
                    if (selectedPks != null) {
                        final Long rowId = Long.parseLong(row.get("id").toString());
                        final boolean containSelf = Arrays.stream(selectedPks).anyMatch(pk -> pk instanceof Long && pk.equals(rowId));
                        if (containSelf) {
                            continue;
                        }
                    }
                    final String[] segs = value.split(",");
                    if (segs.length < max) {
                        continue;
                    }
                    final Map<String, Object> o = (row.get("cprop") == null) ? new HashMap<>() : ((HashMap) row.get("cprop"));
                    o.put("_state_", "disabled");
                    row.put("cprop", SerializationUtils.toJsonString(o));
                }
            }
        }
        // 处理行政组织特殊字段
        if ("bos_adminorg".equalsIgnoreCase(dt.getName()) && selectFields.contains("parent")) {
            this.addParentField(rows);
        }
        return rows;
    }

    /**
     * Contain self boolean.
     *
     * @param row      the row
     * @param refKeyId the ref key id
     * @return the boolean
     */
    private boolean containSelf(final Map<String, Object> row, final String refKeyId) {
        // A null or zero primary key means the current record has no saved id yet, so no row can
        // point to it.
        final Object dataPk = this.getModel().getDataEntity().getPkValue();
        if (dataPk == null || Long.parseLong(this.getModel().getDataEntity().getPkValue().toString()) == 0L) {
            return false;
        }
        final Long currentPk = Long.parseLong(dataPk.toString());
        // The row's association id and the current key are both parsed as long, so the row value
        // must be numeric text or a number.
        final Long refId = Long.parseLong(row.get(refKeyId).toString());
        if (!currentPk.equals(refId)) {
            return false;
        }
        return true;
    }

    /**
     * Add parent field.
     *
     * @param rows the rows
     */
    private void addParentField(final List<Map<String, Object>> rows) {
        // Resolves the parent of each organisation row one at a time, with one or two organisation
        // service calls per row.
        rows.forEach(this::addParentField);
    }

    /**
     * Add parent field.
     *
     * @param row the row
     */
    private void addParentField(Map<String, Object> row) {
        // Looks up the direct superior organisation in structure view "01" and stores only its
        // localized name under "parent". When there is no parent or its id is 0, the name is "".
        final Long id = Long.parseLong(String.valueOf(row.get("id")));
        final Map<Long, Long> directSuperiorOrg = OrgUnitServiceHelper.getDirectSuperiorOrg("01", Collections.singletonList(id));
        final Long parentId = directSuperiorOrg.get(id);
        final Map<String, Object> parent = new HashMap<>(2);
        if (Objects.isNull(parentId) || parentId.longValue() == 0L) {
            parent.put("id", parentId);
            parent.put("name", "");
        } else {
            final Map<String, Object> parentProperties = OrgUnitServiceHelper.getOrgProperty(parentId, Lists.newArrayList("name"));
            String name = "";
            if (MapUtils.isEmpty(parentProperties)) {
                name = "";
            } else {
                name = ((ILocaleString) parentProperties.get("name")).getLocaleValue();
            }
            parent.put("id", parentId);
            parent.put("name", name);
        }
        row.put("parent", parent.get("name"));
    }

    /**
     * Gets the select fields.
     *
     * @return the select fields
     */
    public String getSelectFields() {
        // Expects the referenced form to exist, since getMainEntityType returns null otherwise.
        // The result always starts with the primary key, followed by the display fields that the
        // entity has and that are not ignored types.
        final BillEntityType dt = this.getMainEntityType();
        final ISimpleProperty primaryKey = dt.getPrimaryKey();
        final List<String> props = new ArrayList<>(INITIAL_CAPACITY);
        props.add(primaryKey.getName());
        if (StringUtils.isNotBlank(this.getDisplayProperty())) {
            final String[] split = this.getDisplayProperty().split(",");
            for (final String f : split) {
                // findProperty filters out names the entity lacks. For example, a display list
                // with "name" and an unknown field yields "<pk>,name".
                final IDataEntityProperty property = dt.findProperty(f);
                if (property != null && !defaultIgnoreProp(property)) {
                    props.add(f);
                }
            }
        }
        return String.join(",", props);
    }

    /**
     * 判断属性是否应被忽略（不显示在下拉框中）
     * 
     * @param fieldProp 字段属性
     * @return 如果应忽略返回true，否则返回false
     */
    private static boolean defaultIgnoreProp(final IDataEntityProperty fieldProp) {
        // Ignores any field that sits on an entry rather than the header, plus geo points, rich
        // text, versioned name entries, graphic displays, entries, attachments and pictures.
        return fieldProp instanceof GeoPointProp || fieldProp.getParent() instanceof EntryType
                || fieldProp instanceof INoCodeRichTextProp || fieldProp instanceof NameVersionEntryProp
                || fieldProp instanceof INoCodeGraphicDisplayProp || fieldProp instanceof EntryProp
                || fieldProp instanceof AttachmentProp || fieldProp instanceof PictureProp;
    }

    /**
     * 将查询结果字段值填充到显示数组
     * 
     * @param fields 字段名数组
     * @param dynamicObjectMap 动态对象映射
     * @param arr 结果数组
     */
    private void setDataByFields(final String[] fields, final Map<String, Object> dynamicObjectMap, final Object[] arr) {
        // Copies values by position: fields[i] goes to arr[i], with null stored as "". arr must be
        // at least as long as fields, which the keyFieldsCount sizing ensures.
        int fieldIndex = 0;
        for (final String fld : fields) {
            final String value = dynamicObjectMap.get(fld) == null ? "" : String.valueOf(dynamicObjectMap.get(fld));
            arr[fieldIndex] = value;
            ++fieldIndex;
        }
    }

    /**
     * Look up list invoke.
     *
     * @param data the data
     */
    protected void lookUpListInvoke(final Map<String, Object> data) {
        // Fields inside an entry reply through the entry control (its configured control key, or
        // the entry key when none is set) with the current row index. Header fields use their own
        // key with row 0.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, "setLookUpListValue", new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, "setLookUpListValue", new Object[]{data});
        }
    }

    /**
     * Set item by id from client.
     *
     * @param args the args
     */
    public void setItemByIdFromClient(final List<Object> args) {
        // args[0] carries the chosen keys, either as an ArrayList joined into "a,b" or as a
        // comma-separated string.
        final int index = this.getCurrentRowIndex();
        if (args != null && StringUtils.isNotBlank(args.get(0))) {
            final Object pk = args.get(0);
            String value;
            if (pk instanceof ArrayList) {
                value = String.join(",", (ArrayList) pk);
            } else if (pk instanceof String) {
                value = (String) pk;
            } else if (pk instanceof String && StringUtils.isBlank((String) pk)) {
                value = null;
            } else {
                value = null;
            }
            // The value is stored only when it satisfies the data range. On failure checkDataRange
            // has already shown an error and reset the client control.
            if (this.checkDataRange(value)) {
                this.getModel().setValue(this.getProperty().getName(), value, index);
            }
            // After a non-blank choice, addNewLineIfKeyField is given 1 and the current row index.
            if (StringUtils.isNotBlank(args.get(0))) {
                this.addNewLineIfKeyField(1, this.getCurrentRowIndex());
            }
        } else {
            // A null or blank choice clears the field at the current row.
            this.getModel().setValue(this.getProperty().getName(), null, index);
        }
        // The original args are returned to the client as the call's return data.
        this.getView().setReturnData(args);
    }

    /**
     * 检查数据范围是否合规
     * 
     * @param value 选中的值
     * @return 如果数据范围合规返回true，否则返回false
     */
    private boolean checkDataRange(final String value) {
        // Counts selected keys by splitting on commas; a blank value counts as 0.
        int valueCount = 0;
        if (StringUtils.isNotBlank(value)) {
            valueCount = value.split(",").length;
        }
        final IDataEntityProperty property = this.getProperty();
        // Single references and multi references with multi set to 0 are not range-checked.
        if (property instanceof NoCodeRefBillProp) {
            // No.1 引用其他表单
            return true;
        }
        final NoCodeMulRefBillProp refProp = (NoCodeMulRefBillProp) property;
        if (refProp.getMulti() == 0) {
            return true;
        }
        final NoCodeDataRangeField dataRange = refProp.getDataRange();
        // Min and max are stored as text and parsed with Integer.parseInt. For example, with min 1
        // and max 3, "4,5,6,7" counts 4, shows the error and resets the control to the current
        // bound value.
        final int iMax = Integer.parseInt(dataRange.getMax());
        final int iMin = Integer.parseInt(dataRange.getMin());
        if (valueCount <= iMax && valueCount >= iMin) {
            return true;
        }
        // 错误消息：“%1$s”选择数量不能小于%2$s，不能大于%3$s
        final String sError = ResManager.loadKDString("“%1$s”选择数量不能小于%2$s，不能大于%3$s", "NoCodeMulRefBillEdit_1", BOS_NOCODE_EXT,
                this.getProperty().getDisplayName().getLocaleValue(), dataRange.getMin(), dataRange.getMax());
        this.getView().showErrorNotification(sError);
        final Object selectedData = this.getSelectedData();
        this.clientViewProxy.invokeControlMethod(this.key, RESET_VALUE, new Object[]{selectedData});
        return false;
    }

    /**
     * Gets the main entity type.
     *
     * @return the main entity type
     */
    public BillEntityType getMainEntityType() {
        // Returns null for a blank or non-existent form number; callers such as getLookUpList
        // check for that, while getSelectFields assumes a real entity.
        final String formNumber = this.getBillEntityNumber();
        if (StringUtils.isBlank(formNumber) || !NcEntityTypeUtil.isFormExist(formNumber)) {
            return null;
        }
        return (BillEntityType) EntityMetadataCache.getDataEntityType(formNumber);
    }

    /**
     * Both getters read the referenced form from the property; the id is used in existence and
     * form-kind checks, the number in queries and metadata lookups.
     */
    protected String getBillEntityId() {
        return ((INoCodeRefBillProp) this.getProperty()).getBillEntityId();
    }

    protected String getBillEntityNumber() {
        return ((INoCodeRefBillProp) this.getProperty()).getBillEntityNumber();
    }

    /**
     * Gets the list data.
     *
     * @param args the search parameters
     */
    public void getListQuery(final List<Object> args) {
        // An empty map means the permission or target check failed; nothing is sent to the client
        // in that case.
        final Map<String, Object> result = this.getTableData(args);
        if (!result.isEmpty()) {
            this.invokeSetListQuery(result);
        }
    }

    /**
     * Get table data map.
     *
     * @param args the args
     * @return the map
     */
    public Map<String, Object> getTableData(final List<Object> args) {
        // args layout: [0] page size, [1] page number, [2] keyword, [3] filter string or filter
        // rows, [4] order by, [5] optional options map with showType and pks. Index 4 is always
        // read, so at least five elements are needed.
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final String formId = formShowParameter.getFormId();
        final String targetFormId = this.getBillEntityNumber();
        final String shareId = this.getView().getParentView().getPageCache().get("noCodeShareId");
        final boolean share = NoCodePermHelper.isShare(appId, formId, shareId);
        // 检查权限：无码单据需要查看权限，分享模式需要应用发布权限
        if (!share && FormMetadataUtils.isNoCodeBill(targetFormId) && !NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.view, targetFormId)) {
            // 错误消息：无表单权限
            this.getView().showErrorNotification(ResManager.loadKDString("无表单权限", "NoCodeMulRefBillEdit_2", BOS_NOCODE_EXT, new Object[0]));
            return Collections.emptyMap();
        }
        if (share && !NoCodePermHelper.checkPublishEnt(appId, targetFormId)) {
            // 错误消息：无表单权限
            this.getView().showErrorNotification(ResManager.loadKDString("无表单权限", "NoCodeMulRefBillEdit_2", BOS_NOCODE_EXT, new Object[0]));
            return Collections.emptyMap();
        }
        if (StringUtils.isEmpty(targetFormId)) {
            return Collections.emptyMap();
        }
        // 解析查询参数
        final int pageSize = (args.get(0) == null) ? DEFAULT_PAGE_SIZE : Integer.parseInt(args.get(0).toString());
        final int pageNo = (args.get(1) == null) ? 1 : Integer.parseInt(args.get(1).toString());
        final String keyword = (args.get(2) == null) ? "" : args.get(2).toString();
        String filter = "";
        // 处理默认过滤条件
        final String defaultFilter = this.parseFilterString(appId, targetFormId, this.getDefaultFilterRows());
        if (args.get(3) != null) {
            if (args.get(3) instanceof String) {
                filter = args.get(3).toString();
            } else if (args.get(3) instanceof List) {
                filter = this.parseFilterString(appId, targetFormId, (List<?>) args.get(3));
            } else {
                filter = "";
            }
        }
        // Example: caller filter A, scope B and pks filter "ID IN (1,2)" give "( ( A ) and ( B ) )
        // and ( ID IN (1,2) )".
        if (StringUtils.isNotBlank(defaultFilter)) {
            if (StringUtils.isNotBlank(filter)) {
                filter = "( " + filter + " ) and ( " + defaultFilter + " )";
            } else {
                filter = defaultFilter;
            }
        }
        // 追加主键过滤条件
        final String pksFilter = this.appendPksFilter(args);
        if (StringUtils.isNotBlank(filter)) {
            if (StringUtils.isNotBlank(pksFilter)) {
                filter = "( " + filter + " ) and ( " + pksFilter + " )";
            }
        } else {
            // When there is no other filter, the pks filter is used as is; it may be null, which
            // the blank checks below treat as no filter.
            filter = pksFilter;
        }
        final String orderBy = (args.get(ARGS_IDX_ORDER_BY) == null) ? "" : args.get(ARGS_IDX_ORDER_BY).toString();
        // Keyword and filter are appended to the URL as plain text; the filter is also passed
        // separately to the request object.
        String queryStr = String.format("?page_size=%s&page_no=%s&order_by=%s", pageSize, pageNo, orderBy);
        if (StringUtils.isNotBlank(keyword)) {
            queryStr = queryStr + "&search=" + keyword;
        }
        if (StringUtils.isNotBlank(filter)) {
            queryStr = queryStr + "&filter=" + filter;
        }
        // 构建API请求参数
        final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        final String rootUrl = UrlService.getDomainContextUrl();
        final String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
        final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        final Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put("search", keyword);
        queryStringMap.put(FROM_REF_BILL, "true");
        queryStringMap.put("showType", "list");
        // displayProperty is passed only when the options map asks for the list view.
        if (args.size() >= 6) {
            final Map<String, Object> map = (Map) args.get(5);
            if (map.get("showType") != null && "list".equals(map.get("showType").toString())) {
                queryStringMap.put("displayProperty", this.getDisplayProperty());
            }
        }
        final Map<String, String> reqHeaders = new HashMap<>(16);
        // 创建API请求对象
        final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET,
                ApiVersion.TWO, appId, targetFormId, reqData, reqHeaders, filter);
        final RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(targetFormId);
        param.setAppNumber(appId);
        param.setPage_size(pageSize);
        param.setPage_no(pageNo);
        param.setOrder_by(orderBy);
        param.setShareId(shareId);
        final Map<String, Object> result = new HashMap<>();
        // 执行查询并处理结果
        final RestApiQueryResult data = this.invokeRestApiQuery(param).getResponse().getData();
        if (data != null) {
            if (!data.getRows().isEmpty()) {
                // Rows gain a "_title_" built from the display fields, and rows linked through an
                // association are marked disabled before the reply is sent.
                this.fixupRowTitle(data, false);
                this.fixRowState(data);
            }
            // Page number and size are set to the requested values before the result is serialized
            // into a plain map for the client.
            data.setPageNo(pageNo);
            data.setPageSize(pageSize);
            result.put("data", JsonUtil.parseJson2Map(JsonUtil.format(data)));
        }
        // The result is never empty at this point, so getListQuery always calls the client, even
        // when the data is absent.
        result.put("k", this.key);
        result.put(ARGS, args);
        return result;
    }

    /**
     * Gets the selected disp.
     *
     * @param args the search parameters
     */
    public void getSelectedDisp(final List<Object> args) {
        // Resolves the display text of chosen records. args: [0] page size, [1] page number, [2]
        // filter string. The permission rules match getTableData, but the select scope is not
        // applied.
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final String formId = formShowParameter.getFormId();
        final String targetFormId = this.getBillEntityNumber();
        final String shareId = this.getView().getParentView().getPageCache().get("noCodeShareId");
        final boolean share = NoCodePermHelper.isShare(appId, formId, shareId);
        // 检查权限：无码单据需要查看权限，分享模式需要应用发布权限
        if (!share && FormMetadataUtils.isNoCodeBill(targetFormId) && !NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.view, targetFormId)) {
            // 错误消息：无表单权限
            this.getView().showErrorNotification(ResManager.loadKDString("无表单权限", "NoCodeMulRefBillEdit_2", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        if (share && !NoCodePermHelper.checkPublishEnt(appId, targetFormId)) {
            // 错误消息：无表单权限
            this.getView().showErrorNotification(ResManager.loadKDString("无表单权限", "NoCodeMulRefBillEdit_2", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        if (StringUtils.isNotEmpty(targetFormId)) {
            final int pageSize = (args.get(0) == null) ? DEFAULT_PAGE_SIZE : Integer.parseInt(args.get(0).toString());
            final int pageNo = (args.get(1) == null) ? 1 : Integer.parseInt(args.get(1).toString());
            final String filter = (args.get(2) == null) ? "" : args.get(2).toString();
            String queryStr = String.format("?page_size=%s&page_no=%s", pageSize, pageNo);
            if (StringUtils.isNotBlank(filter)) {
                queryStr = queryStr + "&filter=" + filter;
            }
            final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
            reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
            final String rootUrl = UrlService.getDomainContextUrl();
            final String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
            final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
            final Map<String, String> queryStringMap = new HashMap<>(0);
            queryStringMap.put(FROM_REF_BILL, "true");
            queryStringMap.put("showType", "list");
            final Map<String, String> reqHeaders = new HashMap<>(16);
            // 创建API请求对象
            final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET,
                    ApiVersion.TWO, appId, targetFormId, reqData, reqHeaders, filter);
            final RestApiQueryParam param = new RestApiQueryParam(request);
            param.setFormId(targetFormId);
            param.setAppNumber(appId);
            param.setPage_size(pageSize);
            param.setPage_no(pageNo);
            param.setShareId(shareId);
            final Map<String, Object> result = new HashMap<>();
            // 执行查询并处理结果
            final RestApiQueryResult data = this.invokeRestApiQuery(param).getResponse().getData();
            if (data != null) {
                if (!data.getRows().isEmpty()) {
                    // With onlyTitle true, each returned row is reduced to its primary key plus
                    // "_title_".
                    this.fixupRowTitle(data, true);
                }
                data.setPageNo(pageNo);
                data.setPageSize(pageSize);
                result.put("data", JsonUtil.parseJson2Map(JsonUtil.format(data)));
            }
            result.put("k", this.key);
            result.put(ARGS, args);
            this.invokeSetSelectedDisp(result);
        }
    }

    /**
     * Show user info list.
     *
     * @param pkValue the pk value
     * @return the list
     */
    private List<Map<String, Object>> showUserInfo(final Object pkValue) {
        if (pkValue == null) {
            return null;
        }
        // 构建用户查询过滤条件
        final String filter = "id EQ " + pkValue;
        final RestApiQueryResult data = this.queryUser(filter);
        return data.getRows();
    }

    /**
     * Show org info list.
     *
     * @param pkValue the pk value
     * @return the list
     */
    private List<Map<String, Object>> showOrgInfo(final Object pkValue) {
        if (pkValue == null) {
            return null;
        }
        // 获取组织基本属性
        final Map<String, Object> map = OrgUnitServiceHelper.getOrgProperty(Long.parseLong(pkValue.toString()), Arrays.asList("number", "name"));
        final Map<Long, Long> directSuperiorOrg = OrgUnitServiceHelper.getDirectSuperiorOrg("01", Collections.singletonList(Long.parseLong(pkValue.toString())));
        final Long parentId = directSuperiorOrg.get(Long.parseLong(pkValue.toString()));
        // No parent, or parent id 0, gives empty parent id and name; otherwise the parent's
        // localized name is read.
        if (Objects.isNull(parentId) || parentId.longValue() == 0L) {
            map.put("parentid", "");
            map.put("parentname", "");
        } else {
            final Map<String, Object> parentProperties = OrgUnitServiceHelper.getOrgProperty(parentId, Lists.newArrayList("name"));
            String name = "";
            if (MapUtils.isEmpty(parentProperties)) {
                name = "";
            } else {
                name = ((ILocaleString) parentProperties.get("name")).getLocaleValue();
            }
            map.put("parentid", parentId.toString());
            map.put("parentname", name);
        }
        if (map.get("name") != null) {
            map.put("name", ((ILocaleString) map.get("name")).getLocaleValue());
        }
        // The id is sent as text.
        map.put("id", map.get("id").toString());
        // 查询该组织下的用户列表
        final String filter = "entryentity.dpt.number EQ " + map.get("number");
        final RestApiQueryResult data = this.queryUser(filter);
        map.put("users", data);
        return Collections.singletonList(map);
    }

    /**
     * Query user.
     *
     * @param filter the filter
     * @return the query result
     */
    private RestApiQueryResult queryUser(final String filter) {
        // Queries the common user service of app nocode_sys; the filter goes both into the URL
        // text and into the request object.
        final String rootUrl = UrlService.getDomainContextUrl();
        final String apiUrl = "nocode/v2/nocode_sys/common/user";
        String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        final Map<String, String> queryStringMap = new HashMap<>(0);
        fullRequestUrl = fullRequestUrl + "&filter=" + filter;
        final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        final Map<String, String> reqHeaders = new HashMap<>(16);
        // 创建用户查询API请求
        final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET,
                ApiVersion.TWO, "", "common", reqData, reqHeaders, filter);
        final RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId("common");
        param.setAppNumber("nocode_sys");
        return this.invokeRestApiQuery(param).getResponse().getData();
    }

    /**
     * Show info.
     *
     * @param args the args
     */
    public void showInfo(final List<Object> args) {
        // Only user and organisation targets outside share mode yield a list. Every other path
        // returns null after opening a form or showing an error, so nothing more is sent.
        final List<Map<String, Object>> list = this.getInfo(args);
        if (list == null) {
            return;
        }
        final String target = NcEntityTypeUtil.getRealBillEntityNumber(this.getBillEntityId());
        if ("bos_user".equals(target)) {
            this.invokeUserInfo(list);
        } else if ("bos_adminorg".equals(target)) {
            this.invokeOrgInfo(list);
        }
    }

    /**
     * Invoke user info.
     *
     * @param list the list
     */
    private void invokeUserInfo(final List<Map<String, Object>> list) {
        // Sent as a queued client action naming this control's key and method, rather than through
        // the clientViewProxy field.
        final IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("InvokeControlMethod", Maps.of("key", this.key, "methodname", "showUserInfo", "args", list));
    }

    /**
     * Invoke org info.
     *
     * @param list the list
     */
    private void invokeOrgInfo(final List<Map<String, Object>> list) {
        final IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("InvokeControlMethod", Maps.of("key", this.key, "methodname", "showOrgInfo", "args", list));
    }

    /**
     * Gets the info.
     *
     * @param args the args
     * @return the info
     */
    public List<Map<String, Object>> getInfo(final List<Object> args) {
        // args[0] is the record key. In share mode, user and organisation targets skip the info
        // panel and go through the generic detail path.
        final Object pkId = args.get(0);
        if (pkId == null) {
            return null;
        }
        final String target = NcEntityTypeUtil.getRealBillEntityNumber(this.getBillEntityId());
        boolean check = false;
        final boolean share = NoCodePermHelper.isShare(null, null, this.getView().getParentView().getPageCache().get("noCodeShareId"));
        // 特殊处理用户和组织的查看功能
        if ("bos_user".equals(target)) {
            if (!share) {
                return this.showUserInfo(pkId);
            }
        } else if ("bos_adminorg".equals(target) && !share) {
            return this.showOrgInfo(pkId);
        }
        // 检查是否为无码单据
        if (!NcEntityTypeUtil.isNoCodeBill(target)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该表单暂不支持查看详情", "NoCodeMulRefBillEdit_3", BOS_NOCODE_EXT, new Object[0]));
            return null;
        }
        // 检查删除状态
        if (NcEntityTypeUtil.isSoftDeleted(target)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("%s 关联表单可能已删除，不支持查看详情", "NoCodeMulRefBillEdit_4", BOS_NOCODE_EXT, this.getProperty().getDisplayName().getLocaleValue()));
            return null;
        }
        // 检查功能权限和数据权限
        check = (NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, target) && NoCodePermHelper.checkDataPermInNoCode(target, pkId));
        if (!check) {
            this.getView().showErrorNotification(ResManager.loadKDString("权限不足", "NoCodeMulRefBillEdit_5", BOS_NOCODE_EXT, new Object[0]));
            return null;
        }
        // 显示详情表单
        final FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_nocode_bill_nested2");
        final String appId = this.getModel().getDataEntityType().getAppId();
        parameter.setCustomParam("ServiceAppId", "bos." + appId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setParentPageId(this.getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("targetFormId", target);
        parameter.setCustomParam("pkId", pkId.toString());
        parameter.setCustomParam("nested", true);
        // Share mode passes extra flags to the nested form.
        if (share) {
            parameter.setCustomParam("skip", true);
            parameter.setCustomParam("share", true);
        }
        // customParam is show type
        parameter.setCustomParam("nestedType", "showInfo");
        parameter.setCustomParam("Status", OperationStatus.VIEW);
        parameter.setCaption(ResManager.loadKDString("详情", "NoCodeMulRefBillEdit_6", BOS_NOCODE_EXT, new Object[0]));
        this.getView().showForm(parameter);
        return null;
    }

    /**
     * Add new ref.
     *
     * @param args the callback parameters
     */
    public void addNewRef(final List<Object> args) {
        // Opens a modal for entering a new record in the referenced form. The form id must be set
        // and the form must exist. Only no-code bills can be added; others get a tip notice
        // instead.
        final String billEntityId = this.getBillEntityId();
        if (StringUtils.isEmpty(billEntityId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前字段关联表单属性已被清空，请重新配置", "NoCodeMulRefBillEdit_7", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        if (!NcEntityTypeUtil.isFormExist(billEntityId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("表单不存在，可能已经被删除", "NoCodeMulRefBillEdit_8", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        final String target = NcEntityTypeUtil.getRealBillEntityNumber(billEntityId);
        boolean check = false;
        if (NcEntityTypeUtil.isNoCodeBill(target)) {
            String callbackProps = "";
            String callbackKey = "";
            // args[0] holds the properties to send back after saving and args[1] the control to
            // refresh, defaulting to this field's key. With no args both stay "".
            if (args != null && args.size() > 0) {
                callbackProps = args.get(0).toString();
                if (args.size() > 1) {
                    callbackKey = args.get(1).toString();
                } else {
                    callbackKey = this.key;
                }
            }
            // 检查无码录入权限
            check = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, target);
            if (!check) {
                this.getView().showErrorNotification(ResManager.loadKDString("权限不足", "NoCodeMulRefBillEdit_5", BOS_NOCODE_EXT, new Object[0]));
                return;
            }
            final boolean share = NoCodePermHelper.isShare(null, null, this.getView().getParentView().getPageCache().get("noCodeShareId"));
            if (share) {
                this.getView().showErrorNotification(ResManager.loadKDString("分享时不可新增", "NoCodeMulRefBillEdit_9", BOS_NOCODE_EXT, new Object[0]));
                return;
            }
            // 显示新增表单
            final FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_nocode_bill_nested2");
            final String appId = this.getModel().getDataEntityType().getAppId();
            parameter.setCustomParam("ServiceAppId", "bos." + appId);
            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setParentPageId(this.getView().getPageId());
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("isAddRef", true);
            parameter.setCustomParam("targetFormId", target);
            parameter.setCustomParam("saveCallbackProps", callbackProps);
            parameter.setCustomParam("controlKey", callbackKey);
            parameter.setCustomParam("nested", true);
            parameter.setCustomParam("nestedType", "addRef");
            parameter.setCustomParam("Status", OperationStatus.ADDNEW);
            parameter.setCaption(ResManager.loadKDString("录入", "NoCodeMulRefBillEdit_10", BOS_NOCODE_EXT, new Object[0]));
            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("该表单暂时无法新增", "NoCodeMulRefBillEdit_11", BOS_NOCODE_EXT, new Object[0]));
        }
    }

    /**
     * Edit info.
     *
     * @param args the primary key and callback parameters
     */
    public void editInfo(final List<Object> args) {
        // args: [0] record key, [1] callback properties, [2] optional control key, defaulting to
        // this field. With fewer than two args pkId stays null and the method returns without a
        // message.
        String callbackProps = "";
        String callbackKey = "";
        Object pkId = null;
        if (args != null && args.size() > 1) {
            pkId = args.get(0);
            callbackProps = args.get(1).toString();
            if (args.size() > 2) {
                callbackKey = args.get(2).toString();
            } else {
                callbackKey = this.key;
            }
        }
        if (pkId == null) {
            return;
        }
        final String target = NcEntityTypeUtil.getRealBillEntityNumber(this.getBillEntityId());
        boolean check = false;
        // Editing needs a no-code bill target and edit permission, and is refused in share mode.
        if (!NcEntityTypeUtil.isNoCodeBill(target)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该表单暂不支持编辑", "NoCodeMulRefBillEdit_12", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        check = NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, target);
        if (!check) {
            this.getView().showErrorNotification(ResManager.loadKDString("权限不足", "NoCodeMulRefBillEdit_5", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        final boolean share = NoCodePermHelper.isShare(null, null, this.getView().getParentView().getPageCache().get("noCodeShareId"));
        if (share) {
            this.getView().showErrorNotification(ResManager.loadKDString("分享时不可编辑", "NoCodeMulRefBillEdit_13", BOS_NOCODE_EXT, new Object[0]));
            return;
        }
        // The nested form opens as a modal in edit mode, with nestedType "editF7" and the callback
        // settings used after saving.
        final FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_nocode_bill_nested2");
        final String appId = this.getModel().getDataEntityType().getAppId();
        parameter.setCustomParam("ServiceAppId", "bos." + appId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setParentPageId(this.getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("targetFormId", target);
        parameter.setCustomParam("pkId", pkId.toString());
        parameter.setCustomParam("nested", true);
        // customParam is show type
        parameter.setCustomParam("nestedType", "editF7");
        parameter.setCustomParam("Status", OperationStatus.EDIT);
        parameter.setCustomParam("saveCallbackProps", callbackProps);
        parameter.setCustomParam("controlKey", callbackKey);
        parameter.setCaption(ResManager.loadKDString("编辑", "NoCodeMulRefBillEdit_14", BOS_NOCODE_EXT, new Object[0]));
        this.getView().showForm(parameter);
    }

    /**
     * 追加主键过滤条件，用于在列表展示选中项
     * 
     * @param args 参数列表
     * @return 主键过滤表达式
     */
    private String appendPksFilter(final List<Object> args) {
        // Builds a key filter only when args[5] is an options map with showType "list" and a "pks"
        // entry. For example, pks [3,7] give "ID IN (3,7)". Otherwise the result is null, meaning
        // no extra filter.
        if (args.size() >= 6) {
            final Map<String, Object> map = (Map) args.get(5);
            if (map.get("showType") != null && "list".equals(map.get("showType").toString())) {
                Object obj = map.get("pks");
                if (obj != null) {
                    final List<Object> pks = (List<Object>) map.get("pks");
                    StringBuilder pksFilter = new StringBuilder();
                    for (final Object o : pks) {
                        pksFilter.append(o).append(",");
                    }
                    // An empty pks list leaves the builder blank and falls through to "ID EQ -1",
                    // which matches no rows, so an empty selection shows an empty list.
                    if (StringUtils.isNotBlank(pksFilter.toString())) {
                        pksFilter = new StringBuilder(pksFilter.substring(0, pksFilter.length() - 1));
                        // 构建id IN (...)查询条件
                        return "ID IN (" + pksFilter + ")";
                    }
                    // 当没有选择数据时，设置为不存在的id
                    return "ID EQ -1";
                }
            }
        }
        return null;
    }

    /**
     * 从查询结果中解析主键列表
     * 
     * @param data 查询结果数据
     * @param dt 实体类型
     * @return 主键列表
     */
    private List<Object> parsePks(final RestApiQueryResult data, final BillEntityType dt) {
        // One entry per row, in row order; a row without the primary key adds null.
        final List<Object> pks = new ArrayList<>(INITIAL_CAPACITY);
        final String pkName = dt.getPrimaryKey().getName();
        for (final Map<String, Object> row : data.getRows()) {
            pks.add(row.get(pkName));
        }
        return pks;
    }

    /**
     * 修复查询结果中的行状态
     * 
     * @param data 查询结果
     */
    private void fixRowState(final RestApiQueryResult data) {
        // 检查是否存在关联字段
        final Tuple<Boolean, String> tuple = AssociationServiceHelper.existAssociation(this.getView().getEntityId(), this.getKey());
        if (!tuple.item1) {
            return;
        }

        final String associationKey = tuple.item2;
        final BillEntityType dt = this.getMainEntityType();
        for (final Map<String, Object> row : data.getRows()) {
            final DynamicProperty property = dt.getProperty(associationKey);
            if (property instanceof NoCodeRefBillProp) {
                if (row.get(associationKey) != null) {
                    row.put("_state_", "disabled");
                }
            } else {
                if (!(property instanceof NoCodeMulRefBillProp)) {
                    continue;
                }
                final NoCodeMulRefBillProp prop = (NoCodeMulRefBillProp) property;
                // For multi references, rows whose value already holds at least max keys are
                // disabled. For example, max 3 with "1,2,3" is disabled.
                final int max = Integer.parseInt(prop.getDataRange().getMax());
                final String value = (row.get(associationKey) == null) ? null : row.get(associationKey).toString();
                if (StringUtils.isBlank(value) || value == null) {
                    continue;
                }
                final String[] segs = value.split(",");
                if (segs.length < max) {
                    continue;
                }
                row.put("_state_", "disabled");
            }
        }
    }

    /**
     * 处理查询结果的行标题
     * 
     * @param data 查询结果数据
     * @param onlyTitle 是否只显示标题字段
     */
    private void fixupRowTitle(final RestApiQueryResult data, final boolean onlyTitle) {
        // Reloads the result rows by primary key through queryData, with no order, a limit equal
        // to the key count and no selected keys. The loaded display values then become each row's
        // title.
        final BillEntityType dt = this.getMainEntityType();
        final List<Object> pks = parsePks(data, dt);
        final String pkName = dt.getPrimaryKey().getName();
        final QFilter[] filters = new QFilter[]{new QFilter(dt.getPrimaryKey().getName(), "in", pks)};
        final List<Map<String, Object>> lookupData = this.queryData(this.getMainEntityType(), filters, null, pks.size(), null);
        final String[] fields = this.getSelectFields().split(",");
        for (final Map<String, Object> row : data.getRows()) {
            // Rows must carry the primary key as a Long; it is matched against loaded rows by
            // comparing the parsed long values.
            final Long pkValue = (Long) row.get(pkName);
            final Optional<Map<String, Object>> first = lookupData.stream().filter(d -> Long.parseLong(d.get(pkName).toString()) == pkValue).findFirst();
            if (!first.isPresent()) {
                continue;
            }

            final StringBuilder sb = new StringBuilder();
            final Map<String, Object> stringObjectMap = first.get();
            // The title joins non-blank display values other than the primary key with "|". For
            // example, name "Alice", code "" and city "Paris" give "Alice|Paris".
            for (final String field : fields) {
                if (field.equalsIgnoreCase(pkName)) {
                    // 主键字段不参与标题拼接
                } else {
                    if (!stringObjectMap.containsKey(field)) {
                        continue;
                    }
                    if (stringObjectMap.get(field) == null) {
                        continue;
                    }
                    if (StringUtils.isBlank(stringObjectMap.get(field).toString())) {
                        continue;
                    }
                    if (field.equalsIgnoreCase(pkName) && onlyTitle) {
                        final Object o = stringObjectMap.get(field);
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(o.toString());
                        break;
                    }
                    final Object o = stringObjectMap.get(field);
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(o.toString());
                }
            }
            // With onlyTitle, every key except the primary key is dropped before "_title_" is
            // added, so the client gets just key and title.
            if (onlyTitle) {
                row.keySet().removeIf(k -> !pkName.equalsIgnoreCase(k));
            }
            row.put("_title_", sb.toString());
        }
    }

    /**
     * 调用前端设置列表查询结果的方法
     * 
     * @param data 要设置的数据
     */
    protected void invokeSetListQuery(final Map<String, Object> data) {
        // Same routing as lookUpListInvoke: the entry control with the current row for entry
        // fields, this key with row 0 otherwise.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_LIST_QUERY, new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, SET_LIST_QUERY, new Object[]{data});
        }
    }

    /**
     * 调用前端设置已选项显示的方法
     * 
     * @param data 要设置的数据
     */
    protected void invokeSetSelectedDisp(final Map<String, Object> data) {
        // Same routing as lookUpListInvoke, used for the selected-items display.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_SELECTED_DISP, new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, SET_SELECTED_DISP, new Object[]{data});
        }
    }

    /**
     * 获取当前行索引
     * 
     * @return 当前行索引，如果不在分录中则返回-1
     */
    protected int getCurrentRowIndex() {
        // -1 marks a header field; entry fields return the current row of their parent entry.
        int rowIndex = -1;
        if (this.isEntryProperty(this.getProperty())) {
            rowIndex = this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * 判断属性是否在分录中
     * 
     * @param property 属性对象
     * @return 如果属性在分录中返回true，否则返回false
     */
    protected boolean isEntryProperty(final IDataEntityProperty property) {
        // A property counts as an entry property only when its direct parent is an EntryType.
        final IDataEntityType propParentType = property.getParent();
        return propParentType instanceof EntryType;
    }

    /**
     * 调用API查询服务
     * 
     * @param param 查询参数
     * @return 查询结果
     */
    private RestApiServiceData<RestApiQueryResult> invokeRestApiQuery(final RestApiQueryParam param) {
        // Any share id the caller already set is replaced with the one in the parent page cache.
        param.setShareId(this.getView().getParentView().getPageCache().get("noCodeShareId"));
        try {
            final RestApiServiceData<RestApiQueryResult> queryResult = (RestApiServiceData<RestApiQueryResult>) DispatchApiServiceHelper
                    .invokeApiService(QueryRestApiService.class.getSimpleName(), new Object[]{param});
            // Results requested as dynamic objects are returned untouched.
            if (param.isDyObjResult()) {
                return queryResult;
            }
            // Errors from this rows step are logged at debug and do not fail the query.
            try {
                queryResult.getResponse().getData()
                        .setRows(queryResult.getResponse().getData().getRows());
            } catch (Exception e) {
                logger.debug("set rows failed", e);
            }
            return queryResult;
        } catch (Exception ex) {
            logger.warn(ex);
            this.getView().showErrorNotification(ex.getMessage());
            final RestApiResponse<RestApiQueryResult> response = new RestApiResponse();
            return RestApiServiceData.ofFalse(response, 0L);
        }
    }

    /**
     * 调用API保存服务
     * 
     * @param param 保存参数
     * @return 保存结果
     */
    private RestApiServiceData<RestApiQueryResult> invokeRestApiPost(final RestApiSaveParam param) {
        // Returns null on failure after showing any non-blank message; parseFilterString treats
        // null as "no filter".
        try {
            return (RestApiServiceData<RestApiQueryResult>) DispatchApiServiceHelper
                    .invokeApiService(SaveRestApiService.class.getSimpleName(), new Object[]{param});
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(ex.getMessage())) {
                this.getView().showErrorNotification(ex.getMessage());
            }
            logger.warn(ex);
            return null;
        }
    }

    /**
     * Client method that receives the result of query.
     */
    private static final String SET_QUERY = "setQuery";

    /**
     * 获取表单列表配置信息
     * 
     * @param args 参数列表，第一个元素为表单ID
     */
    public void listConfig(final List<Object> args) {
        // args[0] is the form id. Empty args throw; a form that does not exist produces no reply.
        // Failures of the service call are shown and logged.
        if (CollectionUtils.isEmpty(args)) {
            // 错误消息：参数异常
            throw new RestApiException(ResManager.loadKDString("参数异常", "NoCodeMulRefBillEdit_15", BOS_NOCODE_EXT, new Object[0]));
        }
        final String formId = (String) args.get(0);
        if (NcEntityTypeUtil.isFormExist(formId)) {
            try {
                final Map<String, Object> result = (Map) DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
                        RestApiWrap.class.getSimpleName(), "listConfig", new Object[]{formId, new HashMap()});
                result.put(ARGS, args);
                this.clientViewProxy.invokeControlMethod(this.key, LIST_CONFIG, new Object[]{result});
            } catch (Exception ex) {
                if (StringUtils.isNotBlank(ex.getMessage())) {
                    this.getView().showErrorNotification(ex.getMessage());
                }
                logger.warn(ex);
            }
        }
    }

    /**
     * 查询表单数据
     * 
     * @param args 参数列表，包含表单ID和查询参数
     */
    public void query(final List<Object> args) {
        // args[0] is the form id and args[1] the query parameter map handed to the wrapped query
        // service. The reply goes to the setQuery client method.
        if (CollectionUtils.isEmpty(args)) {
            // 错误消息：参数异常
            throw new RestApiException(ResManager.loadKDString("参数异常", "NoCodeMulRefBillEdit_15", BOS_NOCODE_EXT, new Object[0]));
        }
        final String formId = (String) args.get(0);
        final Map<String, Object> param = (Map) args.get(1);
        try {
            final Map<String, Object> result = (Map) DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
                    RestApiWrap.class.getSimpleName(), "query", new Object[]{formId, param});
            result.put(ARGS, args);
            this.clientViewProxy.invokeControlMethod(this.key, SET_QUERY, new Object[]{result});
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(ex.getMessage())) {
                this.getView().showErrorNotification(ex.getMessage());
            }
            logger.warn(ex);
        }
    }

    /**
     * Gets the table config.
     *
     * @param args the args
     */
    public void getListConfig(final List<Object> args) {
        // An empty map means the target form does not exist; nothing is sent then.
        final Map<String, Object> result = this.getTableConfig(args);
        if (!result.isEmpty()) {
            this.invokeSetListConfig(result);
        }
    }

    /**
     * Gets table config.
     *
     * @param args the args
     * @return the table config
     */
    public Map<String, Object> getTableConfig(final List<Object> args) {
        // Fetches the list configuration of the referenced form from the common list-config
        // service. Share mode, and the display property when args[0] asks for the list view, are
        // passed as query parameters.
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final String targetFormId = this.getBillEntityNumber();
        if (!NcEntityTypeUtil.isFormExist(targetFormId)) {
            return Collections.emptyMap();
        }
        final String queryStr = String.format("?appId=%s&formId=%s", appId, targetFormId);
        final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        final String rootUrl = UrlService.getDomainContextUrl();
        final String apiUrl = String.format("/nocode/v2/nocode_sys/common/list_config/common/query%s", queryStr);
        final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        final Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put("appId", appId);
        queryStringMap.put("formId", targetFormId);
        queryStringMap.put(FROM_REF_BILL, "true");
        final boolean share = NoCodePermHelper.isShare(appId, targetFormId, this.getView().getParentView().getPageCache().get("noCodeShareId"));
        queryStringMap.put("share", String.valueOf(share));
        // args[0] must be a map when args is non-empty.
        if (!args.isEmpty()) {
            final Map<String, Object> map = (Map) args.get(0);
            if (map.get("showType") != null && "list".equals(map.get("showType").toString())) {
                queryStringMap.put("displayProperty", this.getDisplayProperty());
            }
        }
        final Map<String, String> reqHeaders = new HashMap<>(16);
        final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET,
                ApiVersion.TWO, appId, SysServiceFormId.COMMON.getName(), reqData, reqHeaders, "");
        final RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(SysServiceFormId.COMMON.getName());
        param.setAppNumber(appId);
        final Map<String, Object> result = new HashMap<>(8);
        RestApiServiceData<RestApiQueryResult> data = null;
        // invokeRestApiQuery already turns dispatch failures into a false result; this catch
        // covers anything else thrown while building or sending the request.
        try {
            data = this.invokeRestApiQuery(param);
        } catch (Exception e) {
            logger.debug("查询列表配置异常：{}", e.getMessage(), e);
            this.getView().showErrorNotification(e.getMessage());
            return Collections.emptyMap();
        }
        result.put("data", data.getResponse().getData());

        // The field's current value in display form is included so the client can pre-select it.
        final Object selectedData = this.getSelectedData();
        if (selectedData != null) {
            result.put("selected", selectedData);
        }

        // For forms that BlackFormUtil classes as cosmic forms, the client is told permission is
        // "false".
        if (BlackFormUtil.isCosmicForm(this.getBillEntityId())) {
            result.put("permission", "false");
        }

        result.put("k", this.key);
        result.put(ARGS, args);
        return result;
    }

    /**
     * Invoke table config.
     *
     * @param data the data
     */
    protected void invokeSetListConfig(final Map<String, Object> data) {
        // Same routing as lookUpListInvoke, used for the list configuration.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_LIST_CONFIG, new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, SET_LIST_CONFIG, new Object[]{data});
        }
    }

    /**
     * 获取当前已选择的数据值
     * 
     * @return 已选择的数据
     */
    private Object getSelectedData() {
        // Reads the field's current value at the current row and converts it as
        // getBindingRefBillValue would. Multi references store a comma string, single references
        // use the main display property.
        final IDataEntityProperty property = this.getProperty();
        if (property instanceof NoCodeMulRefBillProp) {
            final NoCodeMulRefBillProp prop = (NoCodeMulRefBillProp) property;
            final String currValue = (String) this.getModel().getValue(this.getProperty().getName(), this.getCurrentRowIndex());
            return prop.getBindingRefBillValue(currValue);
        } else {
            final NoCodeRefBillProp prop = (NoCodeRefBillProp) property;
            final Object currValue = this.getModel().getValue(this.getProperty().getName(), this.getCurrentRowIndex());
            return prop.getBindingRefBillValue(currValue, prop.getMainDisplayProperty());
        }
    }

    /**
     * 获取过滤项外观配置
     * 
     * @param args 参数列表，包含字段键和过滤行
     */
    public void getFilterItemLook(final List<Object> args) {
        // args[0] is the field whose filter options are wanted and is required; args[1] holds the
        // filter rows already chosen, defaulting to an empty list.
        final String fieldKey = (String) args.get(0);
        List<Map<String, Object>> filterRows = (List) args.get(1);
        final String targetFormId = this.getBillEntityNumber();
        if (StringUtils.isBlank(fieldKey)) {
            // 错误消息：缺少FieldKey传参
            throw new KDBizException(ResManager.loadKDString("缺少FieldKey传参", "NoCodeMulRefBillEdit_16", BOS_NOCODE_EXT, new Object[0]));
        }
        if (CollectionUtils.isEmpty(filterRows)) {
            filterRows = new ArrayList<>(0);
        }
        try {
            // The select scope is sent with the request so the option values stay within the
            // field's configured range. On failure nothing is sent to the client.
            final Map<String, Object> filterParam = new HashMap<>(3);
            filterParam.put("getEnumData", "true");
            filterParam.put("enumField", fieldKey);
            filterParam.put("filterrows", filterRows);
            filterParam.put("defaultFilterRows", this.getDefaultFilterRows());
            final Map<String, Object> result = (Map) DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
                    RestApiWrap.class.getSimpleName(), "getFilterItemLook", new Object[]{targetFormId, filterParam});
            result.put("k", this.key);
            result.put(ARGS, args);
            this.invokeSetFilterItemLook(result);
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(ex.getMessage())) {
                this.getView().showErrorNotification(ex.getMessage());
            }
            logger.warn(ex);
        }
    }

    /**
     * 调用前端设置过滤项外观的方法
     * 
     * @param data 要设置的数据
     */
    protected void invokeSetFilterItemLook(final Map<String, Object> data) {
        // Same routing as lookUpListInvoke, used for filter item options.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_FILTER_ITEM_LOOK, new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, SET_FILTER_ITEM_LOOK, new Object[]{data});
        }
    }

    /**
     * 获取分录数据
     * 
     * @param args 参数列表，包含主键ID、页码、页面大小和分录名称
     */
    public void getEntryData(final List<Object> args) {
        // args: [0] record key, [1] page number, [2] page size, [3] entry name. The reply always
        // goes to this field's key, even for fields inside an entry.
        final String billEntityNumber = this.getBillEntityNumber();
        final String appId = FormMetaUtil.getAppIdByFormNumber(billEntityNumber);
        try {
            final Map<String, Object> params = new HashMap<>(16);
            params.put("pkId", args.get(0));
            params.put("pageNo", args.get(1));
            params.put("pageSize", args.get(2));
            params.put("entry", args.get(3));

            params.put("appId", appId);
            params.put("formId", billEntityNumber);

            final Map<String, Object> result = (Map) DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
                    RestApiWrap.class.getSimpleName(), "getEntryData", new Object[]{params});
            final IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(this.key, SET_ENTRY_DATA, new Object[]{result});
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(ex.getMessage())) {
                this.getView().showErrorNotification(ex.getMessage());
            }
            logger.warn(ex);
        }
    }

    /**
     * 获取表头字段过滤项
     * 
     * @param args 参数列表，包含表头字段和过滤行
     */
    public void getHeadFieldFilterItem(final List<Object> args) {
        // An empty map means the lookup failed; the client is not called.
        final Map<String, Object> result = this.getTableFilterItem(args);
        if (!result.isEmpty()) {
            this.invokeSetHeadFieldFilterItem(result);
        }
    }

    /**
     * 获取表格过滤项
     * 
     * @param args 参数列表，包含表头字段和过滤行
     * @return 过滤项配置
     */
    public Map<String, Object> getTableFilterItem(final List<Object> args) {
        // Same argument rules as getFilterItemLook, but it returns the result instead of sending
        // it, and returns an empty map on failure.
        final String fieldKey = (String) args.get(0);
        List<Map<String, Object>> filterRows = (List) args.get(1);
        final String targetFormId = this.getBillEntityNumber();
        if (StringUtils.isBlank(fieldKey)) {
            // 错误消息：缺少FieldKey传参
            throw new KDBizException(ResManager.loadKDString("缺少FieldKey传参", "NoCodeMulRefBillEdit_16", BOS_NOCODE_EXT, new Object[0]));
        }
        if (CollectionUtils.isEmpty(filterRows)) {
            filterRows = new ArrayList<>(0);
        }
        try {
            final Map<String, Object> filterParam = new HashMap<>(3);
            filterParam.put("headField", fieldKey);
            filterParam.put("filterRows", filterRows);
            filterParam.put("defaultFilterRows", this.getDefaultFilterRows());
            final Map<String, Object> result = (Map) DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
                    RestApiWrap.class.getSimpleName(), "getHeadFieldFilterItem", new Object[]{targetFormId, filterParam});
            result.put("k", this.key);
            result.put(ARGS, args);
            return result;
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(ex.getMessage())) {
                this.getView().showErrorNotification(ex.getMessage());
            }
            logger.warn(ex);
            return new HashMap<>(0);
        }
    }

    /**
     * Invoke head field filter item.
     *
     * @param data the data
     */
    protected void invokeSetHeadFieldFilterItem(final Map<String, Object> data) {
        // Same routing as lookUpListInvoke, used for header field filter items.
        if (this.getProperty().getParent() instanceof EntryType) {
            final int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            final String ctlKey = StringUtils.isBlank(getEntryControlKey()) ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_HEAD_FIELD_FILTER_ITEM, new Object[]{data});
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, SET_HEAD_FIELD_FILTER_ITEM, new Object[]{data});
        }
    }

    /**
     * 解析过滤条件字符串
     * 
     * @param appId 应用ID
     * @param formId 表单ID
     * @param filterrows 过滤条件行
     * @return 解析后的过滤条件字符串
     */
    private String parseFilterString(final String appId, final String formId, final List<?> filterrows) {
        // Posts the filter rows to the filter-config form with getFilter=true and reads "filter"
        // from the first returned row. Null or empty input, a failed post or a missing filter all
        // give "".
        if (filterrows != null && !filterrows.isEmpty()) {
            final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
            final Map<String, Object> payload = new HashMap<>(INITIAL_CAPACITY);
            final List<Map<String, Object>> dataItem = new ArrayList<>(INITIAL_CAPACITY);
            final Map<String, Object> plObj = new HashMap<>(INITIAL_CAPACITY);
            plObj.put("appid", appId);
            plObj.put("formid", formId);
            plObj.put("filterrows", filterrows);
            dataItem.add(plObj);
            payload.put("data", dataItem);
            reqData.put("data", payload);
            final String rootUrl = UrlService.getDomainContextUrl();
            final String apiUrl = "/nocode/v2/nocode_sys/bos_nocode_filterconfig?getFilter=true";
            final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
            final Map<String, String> queryStringMap = new HashMap<>(0);
            queryStringMap.put("appid", appId);
            queryStringMap.put("getFilter", "true");
            final Map<String, String> reqHeaders = new HashMap<>(16);
            final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.POST,
                    ApiVersion.TWO, appId, "bos_nocode_filterconfig", reqData, reqHeaders, "");
            final RestApiSaveParam param = new RestApiSaveParam(request);
            param.setAppNumber(appId);
            param.setFormId("bos_nocode_filterconfig");
            param.setApiVersion(ApiVersion.TWO);
            param.setUrl(apiUrl);
            param.setDataList(dataItem);
            final RestApiServiceData<RestApiQueryResult> restServiceData = this.invokeRestApiPost(param);
            if (restServiceData != null) {
                final RestApiQueryResult queryResult = restServiceData.getResponse().getData();
                final Map<String, Object> filterMap = queryResult.getRows().get(0);
                if (filterMap != null) {
                    final String filter = (String) filterMap.get("filter");
                    if (StringUtils.isEmpty(filter)) {
                        return "";
                    }
                    return filter;
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Post back.
     *
     * @param value          the value
     * @param rowIndex       the row index
     * @param parentRowIndex the parent row index
     */
    @Override
    public void postBack(final Object value, final int rowIndex, final int parentRowIndex) {
        // beforePostBack runs first. The value is then normalised to a comma-separated id string
        // before the base class stores it.
        this.beforePostBack(this.getModel(), this.getKey());
        String newValue = null;
        // A list of ids is joined as is; a map is resolved by a list query; a string matching
        // ID_NOT_IN_PATTERN is resolved by running it as a filter.
        if (value instanceof List) {
            final List<String> valList = (List<String>) value;
            newValue = String.join(",", valList);
        } else if (value instanceof Map) {
            final Map valMap = (Map) value;
            newValue = this.getRealSelectedIds(valMap);
        } else {
            newValue = (String) value;
            if (StringUtils.isNotBlank(newValue) && BillConsts.ID_NOT_IN_PATTERN.matcher(newValue).find()) {
                newValue = this.getRealSelectedIds(newValue);
            }
        }
        super.postBack(newValue, rowIndex, parentRowIndex);
    }

    /**
     * Get real selected ids.
     * 将_ID_NOT过滤转换为实际的id
     *
     * @param filter the filter
     * @return the comma separated ids
     */
    private String getRealSelectedIds(final String filter) {
        // A blank target form leaves the filter unchanged. Otherwise the matching ids are read
        // from the first page of up to 10000 rows, so at most 10000 ids come back.
        final String targetFormId = this.getBillEntityNumber();
        if (StringUtils.isBlank(targetFormId)) {
            return filter;
        }
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final int pageSize = 10000;
        final int pageNo = 1;

        final String nonNullFilter = (filter == null) ? "" : filter;
        String queryStr = String.format("?page_size=%s&page_no=%s", pageSize, pageNo);
        if (StringUtils.isNotBlank(filter)) {
            queryStr = queryStr + "&filter=" + nonNullFilter;
        }

        final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        final String rootUrl = UrlService.getDomainContextUrl();
        final String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
        final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        final Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put(FROM_REF_BILL, "true");
        queryStringMap.put("showType", "list");

        final Map<String, String> reqHeaders = new HashMap<>(16);
        final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET, ApiVersion.TWO, appId,
                targetFormId, reqData, reqHeaders, nonNullFilter);
        final RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(targetFormId);
        param.setAppNumber(appId);
        param.setPage_size(pageSize);
        param.setPage_no(pageNo);
        final RestApiQueryResult data = this.invokeRestApiQuery(param).getResponse().getData();
        // Returns null when nothing matches, which clears the field through postBack.
        if (data != null && !data.getRows().isEmpty()) {
            final BillEntityType dt = this.getMainEntityType();
            final String pkName = dt.getPrimaryKey().getName();
            final List<String> ids = new ArrayList<>(data.getRows().size());
            for (final Map<String, Object> row : data.getRows()) {
                final String pkValue = String.valueOf(row.get(pkName));
                ids.add(pkValue);
            }
            return String.join(",", ids);
        }
        return null;
    }

    /**
     * 处理前端传来的Map格式的选中值
     * 
     * @param valMap 选中值映射
     * @return 处理后的字符串类型选中值
     */
    private String getRealSelectedIds(final Map valMap) {
        // "v" is an extra filter string and "f" holds list args laid out as in getTableData;
        // without a page size, up to 100000 rows are read.
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final String targetFormId = this.getBillEntityNumber();
        final String filterStrEx = (String) valMap.get(KEY_V);
        final List<Object> args = (List<Object>) valMap.get(KEY_F);
        final int pageSize = (args.get(0) == null) ? 100000 : Integer.parseInt(args.get(0).toString());
        final int pageNo = (args.get(1) == null) ? 1 : Integer.parseInt(args.get(1).toString());
        final String keyword = (args.get(2) == null) ? "" : args.get(2).toString();
        String filter = "";
        if (args.get(3) != null) {
            if (args.get(3) instanceof String) {
                filter = args.get(3).toString();
            } else if (args.get(3) instanceof List) {
                filter = this.parseFilterString(appId, targetFormId, (List<?>) args.get(3));
            } else {
                filter = "";
            }
        }
        // Filters combine in order: caller filter, pks filter, then "v". For example, A, "ID IN
        // (1)" and V give "( ( A ) and ( ID IN (1) ) ) and ( V )".
        final String pksFilter = this.appendPksFilter(args);
        if (StringUtils.isNotBlank(filter)) {
            if (StringUtils.isNotBlank(pksFilter)) {
                filter = "( " + filter + " ) and ( " + pksFilter + " )";
            }
        } else {
            filter = pksFilter;
        }
        if (StringUtils.isNotBlank(filterStrEx)) {
            if (StringUtils.isNotBlank(filter)) {
                filter = "( " + filter + " ) and ( " + filterStrEx + " )";
            } else {
                filter = filterStrEx;
            }
        }
        final String orderBy = (args.get(ARGS_IDX_ORDER_BY) == null) ? "" : args.get(ARGS_IDX_ORDER_BY).toString();
        String queryStr = String.format("?page_size=%s&page_no=%s&order_by=%s", pageSize, pageNo, orderBy);
        if (StringUtils.isNotBlank(keyword)) {
            queryStr = queryStr + "&search=" + keyword;
        }
        if (StringUtils.isNotBlank(filter)) {
            queryStr = queryStr + "&filter=" + filter;
        }
        final Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        final String rootUrl = UrlService.getDomainContextUrl();
        final String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
        final String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        final Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put(FROM_REF_BILL, "true");
        queryStringMap.put("showType", "list");
        if (StringUtils.isNotBlank(keyword)) {
            queryStringMap.put("search", keyword);
        }
        // 增加默认过滤条件 默认选项的范围将依此为依据
        final List<Map<String, Object>> defaultFilterRows = this.getDefaultFilterRows();
        queryStringMap.put("defaultFilterRows", SerializationUtils.toJsonString(defaultFilterRows));
        final Map<String, String> reqHeaders = new HashMap<>(16);
        final RestApiRequest<Map<String, Object>> request = new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY, HttpMethod.GET, ApiVersion.TWO, appId,
                targetFormId, reqData, reqHeaders, filter);
        final RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(targetFormId);
        param.setAppNumber(appId);
        param.setPage_size(pageSize);
        param.setPage_no(pageNo);
        final RestApiQueryResult data = this.invokeRestApiQuery(param).getResponse().getData();
        // Ids are returned as text in row order, joined with commas, or null when no row matches.
        if (data != null && !data.getRows().isEmpty()) {
            final BillEntityType dt = this.getMainEntityType();
            final String pkName = dt.getPrimaryKey().getName();
            final List<String> ids = new ArrayList<>(data.getRows().size());
            for (final Map<String, Object> row : data.getRows()) {
                final String pkValue = String.valueOf(row.get(pkName));
                ids.add(pkValue);
            }
            return String.join(",", ids);
        }
        return null;
    }

    /**
     * Can read.
     *
     * @return the boolean
     */
    protected boolean canRead() {
        // Delegates to the NoCodeReadableEdit check with this editor's view and key.
        return this.canRead(this.view, this.key);
    }
}
