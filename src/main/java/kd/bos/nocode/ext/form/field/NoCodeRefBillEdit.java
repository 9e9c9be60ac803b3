/*
 * Serves a no-code field that references records of another form. It answers the client's dropdown
 * lookup, paged list, selected-value display, filter-option, list-config, detail, add and edit
 * requests, and turns posted values into the stored reference. Most public request methods take a
 * positional args list from the client and check share and function permissions. They then build a
 * RestApiRequest, dispatch it through DispatchApiServiceHelper and hand a result map back through
 * a protected invokeSet method, which sends it to the entry control with the current row index or
 * to the field's own key with row 0. getSelectFields decides which columns are loaded and which
 * values fixupRowTitle joins into a row title.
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
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.field.RefBillEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.proxy.EntityTypeUtilsProxy;
import kd.bos.nocode.ext.proxy.FuzzySearchUtilsProxy;
import kd.bos.nocode.ext.proxy.PropertyHandleUtilProxy;
import kd.bos.nocode.ext.util.FormMetadataUtils;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRichTextProp;
import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.SaveRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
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
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;
import kd.bos.nocode.utils.FieldTreeBuilder;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NoCodePermHelper;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.url.UrlService;

import org.apache.commons.collections4.MapUtils;

/**
 * Each reply sent to the client carries k, this control's key, and args, the arguments the client
 * sent, so the client can match the reply to its request. The target form is read from the
 * NoCodeRefBillProp: by id in most methods, and by number in getSelectedDisp and the two
 * filter-item methods.
 */
@KSObject
public class NoCodeRefBillEdit extends RefBillEdit implements NoCodeReadableEdit, NoCodeEdit {

    /**
     * Page size used by getListQuery and getSelectedDisp when the client sends null as the first
     * argument.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Only a starting capacity for lists and maps; it never limits how many entries they hold.
     */
    private static final int INITIAL_CAPACITY = 10;
    /**
     * Position of the order-by argument in getListQuery's args: 0 page size, 1 page number, 2
     * keyword, 3 filter, 4 order by.
     */
    private static final int ARGS_IDX_ORDER_BY = 4;
    /**
     * Client-side control method names, one per invoke method below, each naming the client method
     * that receives that reply's payload.
     */
    private static final String SET_LIST_QUERY = "setListQuery";
    private static final String SET_LIST_CONFIG = "setListConfig";
    private static final String SET_SELECTED_DISP = "setSelectedDisp";
    private static final String SET_FILTER_ITEM_LOOK = "setFilterItemLook";
    private static final String SET_HEAD_FIELD_FILTER_ITEM = "setHeadFieldFilterItem";
    /**
     * Used only by invokeRestApiQuery, to log at debug level when resetting the rows fails.
     */
    private static final Log logger = LogFactory.getLog(NoCodeRefBillEdit.class);
    /**
     * Query-string flag set to "true" in the requests built by getSelectedDisp and getListConfig,
     * marking them as sent by this field.
     */
    private static final String FROM_REF_BILL = "fromrefbill";
    /**
     * Public query-string key for the app id, used by getListConfig and parseFilterString.
     */
    public static final String APPID = "appid";

    /**
     * Throws when no target form is configured for this field; the exception text is the item type
     * name, not a localized message.
     */
    protected void checkNullException() {
        if (StringUtils.isBlank(getBillEntityId())) {
            // 关联表单属性不能为空
            throw new KDBizException(this.getItemTypeName());
        }
    }

    /**
     * Delegates to the two-argument canRead with this control's view and key.
     */
    protected boolean canRead() {
        return canRead(view, key);
    }

    /**
     * Comma-separated field names from the field's property. The cast needs the property to be a
     * NoCodeRefBillProp, or a ClassCastException is thrown.
     */
    protected String getDisplayProperty() {
        return ((NoCodeRefBillProp) this.getProperty()).getPropsDisplay();
    }

    /**
     * Builds the dropdown payload from positional args: index 1 is the search text, index 3 the
     * selected id as a String or an ArrayList of Strings. The result holds the column tree, the
     * row data, the next-page flag, this key, the page size and the original args.
     */
    protected Map<String, Object> getLookUpData(List<Object> args, BillEntityType dt) {
        // Cast to String, so any other non-null type at index 1 throws ClassCastException.
        String searchKey = (String) args.get(1);
        if (searchKey == null) { // 为null，不进行模糊查询
            searchKey = "";
        }
        // Trimming turns whitespace-only input into an empty string, which disables fuzzy search
        // below; "  abc " becomes "abc".
        searchKey = searchKey.trim();
        // Zero stands for "nothing selected"; every later check on the selection tests selectedId
        // > 0.
        long selectedId = 0;
        // 可能多个
        if (args.get(3 /*
                        * 选中的ID
                        */) instanceof ArrayList) {
            ArrayList pks = (ArrayList) args.get(3 /* 选中的ID */);
            if (!pks.isEmpty()) {
                // Only the first element counts, so ["1001","1002"] selects 1001. Long.parseLong
                // throws NumberFormatException on non-numeric text.
                String selectedStr = (String) pks.get(0);
                if (StringUtils.isNotBlank(selectedStr)) {
                    selectedId = Long.parseLong(selectedStr);
                }
            }
        }
        else if (args.get(3) instanceof String) {
            String selectedStr = (String) args.get(3);
            if (StringUtils.isNotBlank(selectedStr)) {
                selectedId = Long.parseLong(selectedStr);
            }
        }
        // Fixed page of 50 rows. queryDataForLookup loads 51 so that the extra row can signal a
        // next page.
        int top = 50;
        Map<String, Object> data = new HashMap<>();
        String formId = getBillEntityId();
        // Columns come from getSelectFields, with rich text, graphic display, attachment upload,
        // image upload and entry fields left out; the primary key and attachment details are
        // included by feature flags.
        FieldTreeBuilder fieldTreeBuilder = new FieldTreeBuilder(formId);
        List<ShowColumnInfo> fieldTree =
            fieldTreeBuilder
                .withFeature(FieldTreeBuilder.Feature.IncludePK,
                    FieldTreeBuilder.Feature.AttachmentDetail)
                .withSelectFields(getSelectFields())
                .withoutFieldTypes(FieldTreeBuilder.FieldType.NoCodeRichTextField,
                    FieldTreeBuilder.FieldType.NoCodeGraphicDisplayField,
                    FieldTreeBuilder.FieldType.NoCodeAttachmentUploadField,
                    FieldTreeBuilder.FieldType.NoCodeImageUploadField,
                    FieldTreeBuilder.FieldType.EntryField).build();
        data.put("columns", fieldTree);
        // item1 holds the row arrays, item2 says whether more rows exist beyond this page.
        Tuple<List<Object>, Boolean> qData =
            queryDataForLookup(searchKey, dt, top, selectedId);
        data.put("data", qData.item1);
        data.put("next", qData.item2);
        data.put("k", key);
        data.put("size", top);
        data.put("args", args);
        return data;
    }

    // 适用于手工构建的下拉
    private Tuple<List<Object>, Boolean> queryDataForLookup(String searchKey, BillEntityType dt,
        int top, long selectedId) {
        // Returns up to top rows, each a list of strings in the order of fields, plus a more-rows
        // flag. It loads top + 1 records so that one extra record signals a next page, and it
        // keeps the selected record in the result even when the search would leave it out.
        Boolean hasNext = Boolean.FALSE;
        List<Object> data = new ArrayList<>();
        // The primary key goes first, so arr[0] of each row is its id; the row filter below
        // compares the selected id with arr[0].
        List<String> fields = new ArrayList<>(INITIAL_CAPACITY);
        fields.add(dt.getPrimaryKey().getName());
        String orderBys = null;
        List<String> searchFields = new ArrayList<>();
        String displayProperty = getSelectFields();
        if (StringUtils.isNotBlank(displayProperty)) {
            // Only names that exist on the entity are kept. The first kept name becomes the
            // ascending sort key, so "id,name" sorts by id when both exist.
            for (String key : displayProperty.split(",")) {
                if (EntityTypeUtilsProxy.existProperty(dt, key)) {
                    fields.add(key);
                    searchFields.add(key);
                    if (orderBys == null) {
                        orderBys = key + " asc";
                    }
                }
            }
        }
        // Stays null when there is no search text, so the load below runs with no search
        // condition.
        QFilter filter = null;
        // 模糊搜索
        if (StringUtils.isNotBlank(searchKey)) {
            // Fuzzy search is limited to the kept display fields: the entity's fields are filtered
            // down to those named in searchFields.
            Collection<IDataEntityProperty> properties = dt.getAllFields().values();
            properties = properties.stream()
                .filter(property -> searchFields.contains(property.getName()))
                .collect(Collectors.toList());
            filter = FuzzySearchUtilsProxy.getSearchQFilter(dt.getName(), properties, searchKey);
            // 已选中值即使不满足模糊搜索条件，也需选中
            if (selectedId > 0) {
                filter = filter.or(new QFilter("id", "=", selectedId));
            }
        }
        // Loads at most top + 1 records; with top 50 that is 51, and the 51st is used only to
        // detect a next page.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(dt.getName(),
            String.join(",", fields), new QFilter[] { filter }, orderBys, top + 1);
        // When the selected record is missing from the loaded page, it is loaded on its own and
        // placed first. Loaded ids [7, 8] with selected 3 become [3, 7, 8], which can make the
        // array one longer than top + 1.
        if (selectedId > 0) {
            boolean exit = false;
            for (DynamicObject dynamicObject : dynamicObjects) {
                // The cast assumes the "id" property of each loaded record holds a long value.
                long id = (long) dynamicObject.get("id");
                if (selectedId == id) {
                    exit = true;
                    break;
                }
            }
            if (!exit) {
                DynamicObject selectedObj =
                    BusinessDataServiceHelper.loadSingle(selectedId, dt);
                if (selectedObj != null) {
                    DynamicObject[] targetDynamicObjects =
                        new DynamicObject[dynamicObjects.length + 1];
                    System.arraycopy(dynamicObjects, 0, targetDynamicObjects, 1,
                        dynamicObjects.length);
                    targetDynamicObjects[0] = selectedObj;
                    dynamicObjects = targetDynamicObjects;
                }
            }
        }
        // Turns the records into maps keyed by the names in fields, so setDataByFields can read
        // each value by field name.
        List<Map<String, Object>> resultData = PropertyHandleUtilProxy.toMapListRoot(dt.getName(),
            "$", dynamicObjects,
            Sets.newHashSet(fields));
        // 大于top 说明还有下一页
        if (resultData.size() > top) {
            hasNext = Boolean.TRUE;
        }
        // Each row array is at least 3 wide: with fields [id] the array has length 3 and slots 1
        // and 2 stay "".
        int keyFieldsCount = Math.max(fields.size(), 3);
        for (int i = 0; i < resultData.size(); i++) {
            // 最多top笔数据
            if (i < top) {
                Map<String, Object> dynamicObjectMap = resultData.get(i);
                // A String array held as Object[]; the contains check below casts its elements
                // back to String.
                Object[] arr = new String[keyFieldsCount];
                // 初始化归0位空
                for (int j = 0; j < keyFieldsCount; j++) {
                    arr[j] = "";
                }
                // 设到固定位置
                setDataByFields(fields, dynamicObjectMap, arr);
                // 全文匹配
                if (!StringUtils.isNotBlank(searchKey) || String.valueOf(selectedId).equals(arr[0])
                    || Arrays.stream(arr)
                        .anyMatch(element -> element != null && ((String) element)
                            .contains(searchKey))) {
                    data.add(Arrays.asList(arr));
                }
            }
        }
        // 全文匹配之后如果还有一页数据，则有下一页
        if (data.size() > top) {
            hasNext = Boolean.TRUE;
        }
        return new Tuple<>(data, hasNext);
    }

    /**
     * Writes each field's value into arr at the field's position, turning null into "". arr must
     * have at least fields.size() slots, which keyFieldsCount ensures.
     */
    private void setDataByFields(List<String> fields, Map<String, Object> dynamicObjectMap,
        Object[] arr) {
        int fieldIndex = 0;
        for (String fld : fields) {
            String value = dynamicObjectMap.get(fld) == null ? ""
                : String.valueOf(dynamicObjectMap.get(fld));
            arr[fieldIndex] = value;
            fieldIndex++;
        }
    }

    /**
     * Sets this field on the current row from a pk sent by the client: a numeric String or an
     * ArrayList whose first element is used. A null or blank first argument clears the field
     * instead. The args are echoed back as return data in both cases.
     */
    public void setItemByIdFromClient(List<Object> args) {
        int index = getCurrentRowIndex();
        List<QFilter> baseQFilters = new ArrayList<>();
        // Anything in args.get(0) other than a String or an ArrayList is passed on to
        // setItemValueByID unchanged.
        if (args != null && StringUtils.isNotBlank(args.get(0))) {
            Object pk = args.get(0);
            if (pk == null) {
                return;
            }
            if (pk instanceof String) { // 返回值可能是集合
                if (StringUtils.isBlank((String) pk)) {
                    pk = null;
                }
                else {
                    // A non-numeric string throws NumberFormatException here, before any value is
                    // set.
                    pk = Long.parseLong((String) pk);
                }
            }
            else if (pk instanceof ArrayList) {
                ArrayList pks = (ArrayList) pk;
                if (!pks.isEmpty()) {
                    // ["1001", "1002"] sets 1001; an empty list is passed on as the list itself.
                    pk = Long.parseLong(pks.get(0).toString());
                }
            }
            if (pk == null) {
                throw new RestApiException("illegal args");
            }
            // Looks up and sets the referenced record on the current row, with an empty list of
            // base filters.
            setItemValueByID(pk, index, baseQFilters);
            // 如果是空的说明，是删除的
            if (StringUtils.isNotBlank(args.get(0))) {
                // 增加子单据体的关键字段的明细为空
                addNewLineIfKeyField(1, this.getCurrentRowIndex());
            }
        }
        else {
            // Clears the field on the current row when the client sends no pk.
            getDataModel().setValue(this.getProperty().getName(), null, index);
        }
        // The client receives the same args it sent, whether the field was set or cleared.
        getView().setReturnData(args);
    }

    /**
     * Serves one page of the target form's list. Args: 0 page size, 1 page number, 2 keyword, 3
     * filter as text or as filter rows, 4 order by. After the permission checks it calls the query
     * service, adds a title to each row and sends the page to the client through
     * invokeSetListQuery.
     */
    public void getListQuery(List<Object> args) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        String formId = formShowParameter.getFormId();
        String targetFormId = getBillEntityId();
        // 检验分享授权码是否有效
        boolean share =
            NoCodePermHelper.isShare(appId, formId,
                getView().getParentView().getPageCache().get("noCodeShareId"));
        // Outside share mode a no-code target form needs view permission; in share mode the target
        // must pass checkPublishEnt instead. Either failure shows an error and sends nothing to
        // the client.
        if (!share && FormMetadataUtils.isNoCodeBill(targetFormId)
            && !NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.view, targetFormId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("无表单权限", "NoCodeRefBillEdit_0", "bos-nocode-ext", new Object[0]));
            return;
        }
        if (share && !NoCodePermHelper.checkPublishEnt(appId, targetFormId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("无表单权限", "NoCodeRefBillEdit_0", "bos-nocode-ext", new Object[0]));
            return;
        }
        // Args [null, "2", "abc", null, "name asc"] give page size 20, page 2 and the query
        // "?page_size=20&page_no=2&order_by=name asc&search=abc". Keyword and filter are appended
        // exactly as given.
        int pageSize =
            args.get(0) == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(args.get(0).toString());
        int pageNo = args.get(1) == null ? 1 : Integer.parseInt(args.get(1).toString());
        String keyword = args.get(2) == null ? "" : args.get(2).toString();// 查询的内容
        String filter = "";
        if (args.get(3) != null) {
            if (args.get(3) instanceof String) {
                filter = args.get(3).toString();
            }
            else if (args.get(3) instanceof List) {
                // Filter rows sent as a list are first turned into a filter string by the
                // filter-config service.
                filter = parseFilterString(appId, targetFormId, (List<?>) args.get(3));
            }
        }
        String orderBy = (Objects.isNull(args.get(ARGS_IDX_ORDER_BY)) ? "" : args.get(
            ARGS_IDX_ORDER_BY).toString());
        String queryStr = String.format("?page_size=%s&page_no=%s&order_by=%s", pageSize, pageNo, orderBy);
        if (StringUtils.isNotBlank(keyword)) {
            queryStr += "&search=" + keyword;
        }
        if (StringUtils.isNotBlank(filter)) {
            queryStr += "&filter=" + filter;
        }
        Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        String rootUrl = UrlService.getDomainContextUrl();
        String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
        String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        // The keyword is also placed in the query-string map handed to the request, alongside the
        // URL that already carries it.
        Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put("search", keyword);
        Map<String, String> reqHeaders = new HashMap<>(16);
        RestApiRequest<Map<String, Object>> request =
            new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY,
                HttpMethod.GET, ApiVersion.TWO, appId, targetFormId, reqData, reqHeaders, filter);
        // Paging and ordering are set on both the URL and the param object.
        RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(targetFormId);
        param.setAppNumber(appId);
        param.setPage_size(pageSize);
        param.setPage_no(pageNo);
        param.setOrder_by(orderBy);
        Map<String, Object> result = new HashMap<>();
        RestApiQueryResult data =
            invokeRestApiQuery(param).getResponse().getData();
        // When the service returns no data, the reply carries only k and args, with no data key.
        if (data != null) {
            // 此处转换title处理，拼接所有数据项
            if (!data.getRows().isEmpty()) {
                // false keeps every column of each row and adds the _title_ entry next to them.
                fixupRowTitle(data, false);
            }
            data.setPageNo(pageNo);
            data.setPageSize(pageSize);
            // Formatting to JSON and parsing back turns the result object into a plain map for the
            // client.
            result.put("data", JsonUtil.parseJson2Map(JsonUtil.format(data)));
        }
        result.put("k", key);
        result.put("args", args);
        invokeSetListQuery(result);
    }

    /**
     * Loads display titles for the selected values. Args: 0 page size, 1 page number, 2 filter. It
     * runs the same permission checks as getListQuery, but it uses the form number, sends no order
     * by, forwards the share id, and sends nothing when the number is empty.
     */
    public void getSelectedDisp(List<Object> args) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        String formId = formShowParameter.getFormId();
        String targetFormId = getBillEntityNumber();
        String shareId =
            getView().getParentView().getPageCache().get("noCodeShareId");
        // 检验分享授权码是否有效
        boolean share = NoCodePermHelper.isShare(appId, formId, shareId);
        if (!share && FormMetadataUtils.isNoCodeBill(targetFormId)
            && !NoCodePermHelper.checkFuncPerm(FuncPermItemEnum.view, targetFormId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("无表单权限", "NoCodeRefBillEdit_0", "bos-nocode-ext", new Object[0]));
            return;
        }
        if (share && !NoCodePermHelper.checkPublishEnt(appId, targetFormId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("无表单权限", "NoCodeRefBillEdit_0", "bos-nocode-ext", new Object[0]));
            return;
        }
        if (StringUtils.isNotEmpty(targetFormId)) {
            int pageSize =
                args.get(0) == null ? DEFAULT_PAGE_SIZE : Integer
                    .parseInt(args.get(0).toString());
            int pageNo = args.get(1) == null ? 1 : Integer.parseInt(args.get(1).toString());
            String filter = args.get(2) == null ? "" : args.get(2).toString(); // 查询的filter
            String queryStr = String.format("?page_size=%s&page_no=%s", pageSize, pageNo);
            if (StringUtils.isNotBlank(filter)) {
                queryStr += "&filter=" + filter;
            }
            Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
            reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
            String rootUrl = UrlService.getDomainContextUrl();
            String apiUrl = String.format("nocode/v2/%s/%s/%s", appId, targetFormId, queryStr);
            String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
            Map<String, String> queryStringMap = new HashMap<>(0);
            // These flags reach the query service through the query-string map; the URL carries
            // only the paging and filter.
            queryStringMap.put(FROM_REF_BILL, "true");
            queryStringMap.put("showType", "list");
            Map<String, String> reqHeaders = new HashMap<>(16);
            RestApiRequest<Map<String, Object>> request =
                new RestApiRequest(fullRequestUrl, apiUrl,
                    queryStringMap,
                    OperationType.QUERY, HttpMethod.GET, ApiVersion.TWO, appId, targetFormId,
                    reqData, reqHeaders, filter);
            RestApiQueryParam param = new RestApiQueryParam(request);
            param.setFormId(targetFormId);
            param.setAppNumber(appId);
            param.setPage_size(pageSize);
            param.setPage_no(pageNo);
            // The share id is forwarded so the query service can see the share context.
            param.setShareId(shareId);
            Map<String, Object> result = new HashMap<>();
            RestApiQueryResult data =
                invokeRestApiQuery(param).getResponse().getData();
            if (data != null) {
                if (!data.getRows().isEmpty()) {
                    // true clears each row before adding _title_, so the client receives only
                    // titles for the selected values.
                    fixupRowTitle(data, true);
                }
                data.setPageNo(pageNo);
                data.setPageSize(pageSize);
                result.put("data", JsonUtil.parseJson2Map(JsonUtil.format(data)));
            }
            result.put("k", key);
            result.put("args", args);
            invokeSetSelectedDisp(result);
        }
    }

    /**
     * Routes the selected-display payload. An entry field sends to the entry control, using
     * getEntryControlKey or, when that is blank, the entry key, with the current row as r; a
     * header field sends to its own key with r = 0.
     */
    protected void invokeSetSelectedDisp(Map<String, Object> data) {
        // 判断是否是有代码分录
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey = StringUtils.isBlank(getEntryControlKey())
                ? this.getEntryKey() : getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_SELECTED_DISP, data);
        }
        else {
            // 平铺字段
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(key, SET_SELECTED_DISP, data);
        }
    }

    /**
     * Returns null for a null pk; otherwise queries the user service with "id EQ <pk>" and returns
     * the rows.
     */
    private List<Map<String, Object>> showUserInfo(Object pkValue) {
        if (pkValue == null) {
            return null;
        }
        String filter = "id EQ " + pkValue;
        RestApiQueryResult data = queryUser(filter);
        return data.getRows();
    }

    /**
     * Builds one map for an org: its number and name, its direct parent's id and name, and its
     * users. The parent is looked up with the "01" argument, and users are matched by the org
     * number in the users' department entry.
     */
    private List<Map<String, Object>> showOrgInfo(Object pkValue) {
        if (pkValue == null) {
            return null;
        }
        Map<String, Object> map =
            OrgUnitServiceHelper.getOrgProperty(Long.parseLong(pkValue.toString()),
                Arrays.asList("number", "name"));
        Map<Long, Long> directSuperiorOrg = OrgUnitServiceHelper.getDirectSuperiorOrg("01",
            Collections.singletonList(Long.parseLong(pkValue.toString())));
        Long parentId =
            directSuperiorOrg.get(Long.parseLong(pkValue.toString()));
        // A missing parent or a parent id of 0 both give empty parentid and parentname.
        if (Objects.isNull(parentId) || parentId == 0L) {
            map.put("parentid", "");
            map.put("parentname", "");
        }
        else {
            Map<String, Object> parentProperties =
                OrgUnitServiceHelper.getOrgProperty(parentId,
                    Lists.newArrayList("name"));
            String name = "";
            if (MapUtils.isEmpty(parentProperties)) {
                name = "";
            }
            else {
                // The parent name is stored as a localized string and reduced to the current
                // locale's value.
                name = ((ILocaleString) parentProperties.get("name"))
                    .getLocaleValue();
            }
            map.put("parentid", parentId.toString());
            map.put("parentname", name);
        }
        if (map.get("name") != null) {
            map.put("name", ((ILocaleString) map.get("name")).getLocaleValue());
        }
        // The id is turned into text for the client.
        map.put("id", map.get("id").toString());
        // An org numbered D01 gives the filter "entryentity.dpt.number EQ D01".
        String filter =
            "entryentity.dpt.number EQ " + map.get("number");
        RestApiQueryResult data = queryUser(filter);
        map.put("users", data);
        return Collections.singletonList(map);
    }

    /**
     * Queries the common user service of nocode_sys. The filter is appended to the full URL and
     * also passed to the request as its filter.
     */
    private RestApiQueryResult queryUser(String filter) {
        String rootUrl = UrlService.getDomainContextUrl();
        String apiUrl = "nocode/v2/nocode_sys/common/user";
        String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        Map<String, String> queryStringMap = new HashMap<>(0);
        fullRequestUrl += "&filter=" + filter;
        Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));
        Map<String, String> reqHeaders = new HashMap<>(16);
        RestApiRequest<Map<String, Object>> request =
            new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY,
                HttpMethod.GET, ApiVersion.TWO, "", "common", reqData, reqHeaders, filter);
        RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId("common");
        param.setAppNumber("nocode_sys");
        return invokeRestApiQuery(param).getResponse().getData();
    }

    /**
     * Sends detail data to the client for user or org targets. getInfo returns a list only for
     * those two outside share mode; for other targets it opens a detail form itself and returns
     * null, so this method stops.
     */
    public void showInfo(List<Object> args) {
        List<Map<String, Object>> list = getInfo(args);
        if (list == null) {
            return;
        }
        // Resolves the configured form id to its real entity number before the comparison.
        String target = NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId());
        if ("bos_user".equals(target)) {
            invokeUserInfo(list);
        }
        else if ("bos_adminorg".equals(target)) {
            invokeOrgInfo(list);
        }
    }

    /**
     * Queues a client action that calls showUserInfo on this control with the list as its
     * arguments.
     */
    private void invokeUserInfo(List<Map<String, Object>> list) {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("InvokeControlMethod",
            Maps.of("key", this.key, "methodname", "showUserInfo", "args", list));
    }

    /**
     * Same as invokeUserInfo, but calls showOrgInfo on the client.
     */
    private void invokeOrgInfo(List<Map<String, Object>> list) {
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("InvokeControlMethod",
            Maps.of("key", this.key, "methodname", "showOrgInfo", "args", list));
    }

    // 查询详情
    public List<Map<String, Object>> getInfo(List<Object> args) {
        // Returns user or org data for bos_user and bos_adminorg targets outside share mode. Every
        // other case returns null after either showing an error or opening the record in a modal
        // view form.
        Object pkId = args.get(0);
        if (pkId == null) {
            return null;
        }
        String target = NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId());
        boolean share =
            NoCodePermHelper.isShare(null, null,
                getView().getParentView().getPageCache().get("noCodeShareId"));
        // In share mode a user or org target falls through to the no-code app check below instead
        // of returning data.
        if ("bos_user".equals(target)) {
            if (!share) {
                return showUserInfo(pkId);
            }
        }
        else if ("bos_adminorg".equals(target)) {
            if (!share) {
                return showOrgInfo(pkId);
            }
        }
        boolean nocodeApp = isNocodeApp(target);
        if (!nocodeApp) {
            getView().showErrorNotification(
                ResManager.loadKDString("该表单暂不支持查看详情", "NoCodeRefBillEdit_1", "bos-nocode-ext", new Object[0]));
            return null;
        }
        // Requires both view permission on the form and data permission on this record.
        boolean check =
            NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.view, target)
                && NoCodePermHelper.checkDataPermInNoCode(target, pkId);
        if (!check) {
            getView().showErrorNotification(
                ResManager.loadKDString("权限不足", "NoCodeRefBillEdit_2", "bos-nocode-ext", new Object[0]));
            return null;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_nocode_bill_nested2");
        // 传递服务appid
        String appId = getModel().getDataEntityType().getAppId();
        // The service app id is "bos." followed by the app id of the form that holds this field.
        parameter.setCustomParam("ServiceAppId", "bos." + appId);

        parameter.setStatus(OperationStatus.VIEW);
        parameter.setParentPageId(getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("targetFormId", target);
        parameter.setCustomParam("pkId", pkId.toString());
        parameter.setCustomParam("nested", true);
        // In share mode the detail form gets the skip and share flags as well.
        if (share) {
            parameter.setCustomParam("skip", true);
            parameter.setCustomParam("share", true);
        }
        parameter.setCustomParam("nestedType", "showInfo");
        parameter.setCustomParam("Status", OperationStatus.VIEW);
        // 详情
        parameter.setCaption(
            ResManager.loadKDString("详情", "NoCodeRefBillEdit_3", "bos-nocode-ext", new Object[0]));
        getView().showForm(parameter);
        return null;
    }

    // 新增录入
    public void addNewRef(List<Object> args) {
        // Opens a modal add form for the target, but only when the target is set, exists, belongs
        // to a no-code app, the user has input permission and the page is not shared. Each failed
        // check shows its own message and stops.
        String billEntityId = getBillEntityId();
        if (StringUtils.isEmpty(billEntityId)) {
            getView().showErrorNotification(ResManager.loadKDString("当前字段关联表单属性已被清空，请重新配置",
                "NoCodeRefBillEdit_4", "bos-nocode-ext", new Object[0]));
            return;
        }
        if (!NcEntityTypeUtil.isFormExist(billEntityId)) {
            getView().showErrorNotification(
                ResManager.loadKDString("表单不存在，可能已经被删除", "NoCodeRefBillEdit_5", "bos-nocode-ext", new Object[0]));
            return;
        }
        String target = NcEntityTypeUtil.getRealBillEntityNumber(billEntityId);
        boolean isNocodeApp = isNocodeApp(target);
        if (isNocodeApp) {
            String callbackProps = "";
            // The first argument, when present, names the properties the add form passes back
            // after saving; without args it is "".
            if (args != null && args.size() > 0) {
                callbackProps = args.get(0).toString();
            }
            // 校验新增权限
            boolean check =
                NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.input, target);
            // The input permission check runs before the share check, so a shared page without
            // input permission shows the permission message.
            if (!check) {
                getView().showErrorNotification(
                    ResManager.loadKDString("权限不足", "NoCodeRefBillEdit_2", "bos-nocode-ext", new Object[0]));
                return;
            }
            // 校验分享码
            boolean share =
                NoCodePermHelper.isShare(null, null, getView().getParentView()
                    .getPageCache().get("noCodeShareId"));
            if (share) {
                getView().showErrorNotification(
                    ResManager.loadKDString("分享时不可新增", "NoCodeRefBillEdit_6", "bos-nocode-ext", new Object[0]));
                return;
            }
            // 录入
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_nocode_bill_nested2");
            // 传递服务appid
            String appId = getModel().getDataEntityType().getAppId();
            parameter.setCustomParam("ServiceAppId", "bos." + appId);

            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setParentPageId(getView().getPageId());
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // isAddRef and controlKey tie the add form back to this field, so the new record can
            // be returned to it.
            parameter.setCustomParam("isAddRef", true);
            parameter.setCustomParam("targetFormId", target);
            parameter.setCustomParam("saveCallbackProps", callbackProps);
            parameter.setCustomParam("controlKey", this.key);
            parameter.setCustomParam("nested", true);
            parameter.setCustomParam("nestedType", "addRef");
            parameter.setCustomParam("Status", OperationStatus.ADDNEW);
            parameter.setCaption(ResManager.loadKDString("录入", "NoCodeRefBillEdit_7", "bos-nocode-ext", new Object[0]));
            getView().showForm(parameter);
        }
        else {
            getView().showTipNotification(
                ResManager.loadKDString("该表单暂时无法新增", "NoCodeRefBillEdit_8", "bos-nocode-ext", new Object[0]));
        }
    }

    // 编辑
    public void editInfo(List<Object> args) {
        // Opens the referenced record in a modal edit form. It needs at least two args, the pk at
        // 0 and the callback properties at 1; with fewer it returns silently.
        String callbackProps = "";
        Object pkId = null;
        if (args != null && args.size() > 1) {
            pkId = args.get(0);
            callbackProps = args.get(1).toString();
        }
        if (pkId == null) {
            return;
        }
        String target = NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId());
        // Only forms of no-code apps can be edited here; any other target shows an error.
        boolean nocodeApp = isNocodeApp(target);
        if (!nocodeApp) {
            getView().showErrorNotification(
                ResManager.loadKDString("该表单暂不支持编辑", "NoCodeRefBillEdit_9", "bos-nocode-ext", new Object[0]));
            return;
        }
        // 校验编辑权限
        boolean check =
            NoCodePermHelper.checkFuncPermInNoCode(FuncPermItemEnum.edit, target);
        if (!check) {
            getView().showErrorNotification(
                ResManager.loadKDString("权限不足", "NoCodeRefBillEdit_2", "bos-nocode-ext", new Object[0]));
            return;
        }
        // 校验分享码
        boolean share =
            NoCodePermHelper.isShare(null, null, getView().getParentView()
                .getPageCache().get("noCodeShareId"));
        // Editing is refused in share mode, after the edit permission check has passed.
        if (share) {
            getView().showErrorNotification(
                ResManager.loadKDString("分享时不可编辑", "NoCodeRefBillEdit_10", "bos-nocode-ext", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_nocode_bill_nested2");
        // 传递服务appid
        String appId = getModel().getDataEntityType().getAppId();
        parameter.setCustomParam("ServiceAppId", "bos." + appId);

        parameter.setStatus(OperationStatus.EDIT);
        parameter.setParentPageId(getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("targetFormId", target);
        parameter.setCustomParam("pkId", pkId.toString());
        parameter.setCustomParam("nested", true);
        // nestedType "editF7" marks the opened form as an edit launched from this field.
        parameter.setCustomParam("nestedType", "editF7");
        parameter.setCustomParam("Status", OperationStatus.EDIT);
        parameter.setCustomParam("saveCallbackProps", callbackProps);
        parameter.setCustomParam("controlKey", this.key);
        parameter.setCaption(
            ResManager.loadKDString("编辑", "NoCodeRefBillEdit_11", "bos-nocode-ext", new Object[0]));
        getView().showForm(parameter);
    }

    /**
     * Resolves the app id from the form number and loads that app record. It returns true only
     * when the app's bizcloud number is "nocode"; a missing app gives false.
     */
    private static boolean isNocodeApp(String target) {
        String appId = FormMetaUtil.getAppIdByFormNumber(target);
        boolean isNocodeApp = false;
        DynamicObject app =
            BusinessDataServiceHelper.loadSingle(appId, "bos_devportal_bizapp");
        if (app != null) {
            if ("nocode".equals(app.getDynamicObject("bizcloud").getString("number"))) {
                isNocodeApp = true;
            }
        }
        return isNocodeApp;
    }

    /**
     * Collects the primary-key value of each row, in row order; a row with no key contributes
     * null.
     */
    private List<Object> parsePks(RestApiQueryResult data, BillEntityType dt) {
        List<Object> pks = new ArrayList<>(INITIAL_CAPACITY);
        String pkName = dt.getPrimaryKey().getName();
        for (Map<String, Object> row : data.getRows()) {
            pks.add(row.get(pkName));
        }
        return pks;
    }

    /**
     * Returns the primary key followed by each display field that exists on the target and is not
     * ignored. Display "name,geo" with geo a GeoPointProp gives "id,name" when the key is named
     * id. A name listed twice is added twice.
     */
    public String getSelectFields() {
        BillEntityType dt = this.getMainEntityType();
        ISimpleProperty primaryKey = dt.getPrimaryKey();
        List<String> props = new ArrayList<>(INITIAL_CAPACITY);
        props.add(primaryKey.getName());
        if (StringUtils.isNotBlank(getDisplayProperty())) {
            String[] split = this.getDisplayProperty().split(",");
            for (String fieldName : split) {
                IDataEntityProperty property = dt.findProperty(fieldName);
                if (property != null && !defaultIgnoreProp(property)) {
                    props.add(fieldName);
                }
            }
        }
        return String.join(",", props);
    }

    /**
     * True for geo points, rich text, name-version entries, graphic display, entries, attachments
     * and pictures, and for any field whose parent is an entry type. Such fields never reach the
     * select list, so only header-level fields feed columns and titles.
     */
    private static boolean defaultIgnoreProp(IDataEntityProperty fieldProp) {
        return
            fieldProp instanceof GeoPointProp || fieldProp.getParent() instanceof EntryType
                || fieldProp instanceof INoCodeRichTextProp
                || fieldProp instanceof NameVersionEntryProp
                || fieldProp instanceof INoCodeGraphicDisplayProp || fieldProp instanceof EntryProp
                || fieldProp instanceof AttachmentProp
                || fieldProp instanceof PictureProp;
    }

    @Override
    protected BillEntityType getMainEntityType() {
        String formId = this.getBillEntityId();
        // 关联表单未配置或已不存在时返回null
        if (StringUtils.isBlank(formId) || !NcEntityTypeUtil.isFormExist(formId)) {
            return null;
        }
        // Reached only when a form id is set and the form exists.
        return super.getMainEntityType();
    }

    /**
     * Reloads the rows' records by primary key and writes a _title_ into each row, joining its
     * non-blank display values, except the key, with "|". Name "Alice", code "" and dept "HR" give
     * "Alice|HR". Rows with no reloaded match stay unchanged.
     */
    private void fixupRowTitle(RestApiQueryResult data, boolean onlyTitle) {
        BillEntityType dt = getMainEntityType();
        List<Object> pks = parsePks(data, dt);
        String pkName = dt.getPrimaryKey().getName();
        // One "in" filter over all pks, limited to pks.size() records, so a page needs one load.
        QFilter[] filters = new QFilter[] { new QFilter(dt.getPrimaryKey().getName(), "in", pks) };
        List<Map<String, Object>> lookupData =
            queryData(this.getMainEntityType(), filters, null, pks.size(), null);
        // 显示数据属性
        String[] fields = this.getSelectFields().split(",");
        for (Map<String, Object> row : data.getRows()) {
            // The cast needs the row's key to be a Long; the lookup side is matched by parsing its
            // text, so either form works there.
            Long pkValue = (Long) row.get(pkName);
            Optional<Map<String, Object>> first =
                lookupData.stream()
                    .filter(lookupRow -> Long.parseLong(lookupRow.get(pkName).toString()) == pkValue
                        .longValue())
                    .findFirst();
            if (!first.isPresent()) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            Map<String, Object> stringObjectMap = first.get();
            // Fields are joined in getSelectFields order, so changing the display property order
            // changes the title.
            for (String field : fields) {
                if (field.equalsIgnoreCase(pkName)) {
                    continue;
                }
                if (stringObjectMap.containsKey(field) && stringObjectMap.get(field) != null
                    && !StringUtils.isBlank(stringObjectMap.get(field).toString())) {
                    Object value = stringObjectMap.get(field);
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(value.toString());
                }
            }
            if (onlyTitle) {
                // With onlyTitle the row keeps only _title_ and loses its key as well.
                row.clear();
            }
            row.put("_title_", sb.toString());
        }
    }

    /**
     * Loads up to top records with the select fields, optionally adds missing selected records,
     * and returns maps keyed by the select fields. fixupRowTitle passes null selected pks, so
     * nothing is added there.
     */
    private List<Map<String, Object>> queryData(BillEntityType dt, QFilter[] filters,
        String orderBys, int top, Object[] selectedPks) {
        String selectFields = this.getSelectFields();
        DynamicObject[] dynamicObjects =
            BusinessDataServiceHelper.load(dt.getName(),
                selectFields, filters, orderBys,
                top);
        // 确保已选中数据的值
        if (selectedPks != null && selectedPks.length > 0) {
            dynamicObjects = sureSelectedData(selectedPks, dynamicObjects, dt);
        }
        return PropertyHandleUtilProxy.toMapListRoot(dt.getName(), "$", dynamicObjects,
            Sets.newHashSet(selectFields.split(",")));
    }

    /**
     * Removes from a clone of selectedPks each pk whose record was already loaded, matching by
     * numeric value, then loads the rest and appends them at the end. Selected [1, 2, 3] with
     * loaded ids [2, 5] loads 1 and 3 and returns 2, 5 and then the loaded ones.
     */
    private DynamicObject[] sureSelectedData(Object[] selectedPks,
        DynamicObject[] dynamicObjects,
        BillEntityType dt) {
        if (selectedPks.length <= 0) {
            return dynamicObjects;
        }
        // The clone keeps the caller's array unchanged while pks shrinks.
        Object[] pks = ArrayUtils.clone(selectedPks);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = (long) dynamicObject.get("id");
            boolean exit = false;
            Object lastPk = null;
            for (Object pk : pks) {
                if (id == Long.parseLong(pk.toString())) {
                    exit = true;
                    lastPk = pk;
                    break;
                }
            }
            if (exit) {
                // Removes only the matching entry; a pk listed twice in selectedPks needs two
                // matching records to be fully removed.
                pks = ArrayUtils.removeElement(pks, lastPk);
            }
        }
        // 裁剪后还有主键，则进行补充
        if (pks.length > 0) {
            DynamicObject[] selectedObjs =
                BusinessDataServiceHelper.load(pks, dt);
            if (selectedObjs != null && selectedObjs.length > 0) {
                return ArrayUtils.addAll(dynamicObjects, selectedObjs);
            }
        }
        return dynamicObjects;
    }

    /**
     * Routes the list page the same way as invokeSetSelectedDisp: the entry control with the
     * current row for entry fields, otherwise this key with r = 0.
     */
    protected void invokeSetListQuery(Map<String, Object> data) {
        // 判断是否是有代码分录
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey = StringUtils.isBlank(getEntryControlKey())
                ? this.getEntryKey() : getEntryControlKey();
            // 分录调用
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_LIST_QUERY, data);
        }
        else {
            // 平铺字段
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(key, SET_LIST_QUERY, data);
        }
    }

    /**
     * Dispatches to the query service by its simple class name. Results flagged as dynamic-object
     * results are returned as they are; for others the rows are set again from themselves, and any
     * exception there, such as a missing response, is logged at debug level and the result is
     * still returned.
     */
    private RestApiServiceData<RestApiQueryResult> invokeRestApiQuery(
            RestApiQueryParam param) {
        RestApiServiceData<RestApiQueryResult> queryResult =
                (RestApiServiceData<RestApiQueryResult>)DispatchApiServiceHelper.
                        invokeApiService(QueryRestApiService.class.getSimpleName(), param);
        if (param.isDyObjResult()) {
            return queryResult;
        }
        try {
            queryResult.getResponse().getData().setRows(queryResult.getResponse().getData().getRows());
        } catch (Exception e) {
            logger.debug("set rows failed", e);
        }
        return queryResult;
    }

    /**
     * Dispatches to the save service by its simple class name; parseFilterString reads the reply
     * as query data.
     */
    private RestApiServiceData<RestApiQueryResult> invokeRestApiPost(
            RestApiSaveParam param) {
        return (RestApiServiceData<RestApiQueryResult>)DispatchApiServiceHelper.
                invokeApiService(SaveRestApiService.class.getSimpleName(), param);
    }

    /**
     * Fetches the list-view configuration of the target form from the common system service and
     * sends it with the current selection, if any. It sends nothing when the target form does not
     * exist.
     */
    public void getListConfig(List<Object> args) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        String targetFormId = getBillEntityId();
        if (!NcEntityTypeUtil.isFormExist(targetFormId)) {
            return;
        }
        // 列表视图配置
        String queryStr = String.format("?appid=%s&formid=%s&env=1", appId, targetFormId);
        Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        reqData.put("data", new HashMap<>(INITIAL_CAPACITY));

        String rootUrl = UrlService.getDomainContextUrl();
        // This path starts with "/", unlike the list and detail queries, and carries appid, formid
        // and env=1 in its query text.
        String apiUrl = String.format("/nocode/v2/nocode_sys/common/list_config/query%s", queryStr);
        String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put(APPID, appId);
        queryStringMap.put("formid", targetFormId);
        queryStringMap.put("env", "1");
        queryStringMap.put(FROM_REF_BILL, "true");
        Map<String, String> reqHeaders = new HashMap<>(16);
        RestApiRequest<Map<String, Object>> request =
            new RestApiRequest(fullRequestUrl, apiUrl, queryStringMap, OperationType.QUERY,
                HttpMethod.GET, ApiVersion.TWO, appId, SysServiceFormId.COMMON.getName(),
                reqData, reqHeaders, "");
        RestApiQueryParam param = new RestApiQueryParam(request);
        param.setFormId(SysServiceFormId.COMMON.getName());
        param.setAppNumber(appId);
        Map<String, Object> result = new HashMap<>();
        RestApiServiceData<RestApiQueryResult> data =
            invokeRestApiQuery(param);
        // The result object goes into the reply as it is, not through the JSON round trip used by
        // getListQuery.
        result.put("data", data.getResponse().getData());
        Object selectedData = getSelectedData();
        if (selectedData != null) {
            result.put("selected", selectedData);
        }
        result.put("k", key);
        result.put("args", args);
        invokeSetListConfig(result);
    }

    /**
     * Routes the list configuration the same way as the other invoke methods: entry control with
     * the current row for entry fields, otherwise this key with r = 0.
     */
    protected void invokeSetListConfig(Map<String, Object> data) {
        // 判断是否是有代码分录
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey = StringUtils.isBlank(getEntryControlKey())
                ? this.getEntryKey() : getEntryControlKey();
            // 分录调用
            this.clientViewProxy.invokeControlMethod(ctlKey, SET_LIST_CONFIG, data);
        }
        else {
            // 平铺字段
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(key, SET_LIST_CONFIG, data);
        }
    }

    /**
     * Reads this field's value on the current row and converts it through the property's binding
     * with its display property; the result is cast to an array.
     */
    private Object getSelectedData() {
        Object currValue = getModel().getValue(this.getProperty().getName(), getCurrentRowIndex());
        NoCodeRefBillProp prop = (NoCodeRefBillProp) this.getProperty();
        Object[] data =
            (Object[]) prop.getBindingRefBillValue(currValue, prop.getDisplayProp());
        // 最多显示前1000项
        if (data != null && data.length > 1000) {
            data = ArrayUtils.subarray(data, 0, 1000);
        }
        return data;
    }

    /**
     * Asks the RestApiWrap service for the option values of one filter field of the target form.
     * Args: 0 field key, 1 filter rows. A blank key throws; missing rows become an empty list. The
     * service result map is extended with k and args and sent to the client.
     */
    public void getFilterItemLook(List<Object> args) {
        String fieldKey = (String) args.get(0);
        List<Map<String, Object>> filterRows = (List<Map<String, Object>>) args.get(1);
        String targetFormId = getBillEntityNumber();
        if (StringUtils.isBlank(fieldKey)) {
            // 缺少FieldKey传参
            throw new KDBizException(
                ResManager.loadKDString("缺少FieldKey传参", "NoCodeRefBillEdit_12", "bos-nocode-ext", new Object[0]));
        }
        if (CollectionUtils.isEmpty(filterRows)) {
            filterRows = new ArrayList<>(0);
        }
        Map<String, Object> filterParam = new HashMap<>(3);
        // getEnumData and enumField ask the service for that field's option data; the rows are
        // sent under the key filterrows.
        filterParam.put("getEnumData", "true");
        filterParam.put("enumField", fieldKey);
        filterParam.put("filterrows", filterRows);
        Map<String, Object> result =
            (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.nocode.servicehelper",
                "nocode_sys", RestApiWrap.class.getSimpleName(), "getFilterItemLook", targetFormId,
                filterParam);
        result.put("k", key);
        result.put("args", args);
        invokeSetFilterItemLook(result);
    }

    /**
     * Routes filter-option data the same way as the other invoke methods, by entry control and row
     * or by this key with r = 0.
     */
    protected void invokeSetFilterItemLook(Map<String, Object> data) {
        // 判断是否是有代码分录
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey = StringUtils.isBlank(getEntryControlKey())
                ? this.getEntryKey() : getEntryControlKey();
            // 分录调用
            this.clientViewProxy.invokeControlMethod(ctlKey,
                SET_FILTER_ITEM_LOOK, data);
        }
        else {
            // 平铺字段
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(key, SET_FILTER_ITEM_LOOK, data);
        }
    }

    /**
     * Same flow as getFilterItemLook, calling getHeadFieldFilterItem on the service with the field
     * as headField.
     */
    public void getHeadFieldFilterItem(List<Object> args) {
        String fieldKey = (String) args.get(0);
        List<Map<String, Object>> filterRows = (List<Map<String, Object>>) args.get(1);
        String targetFormId = getBillEntityNumber();
        if (StringUtils.isBlank(fieldKey)) {
            // 缺少FieldKey传参
            throw new KDBizException(
                ResManager.loadKDString("缺少FieldKey传参", "NoCodeRefBillEdit_12", "bos-nocode-ext", new Object[0]));
        }
        if (CollectionUtils.isEmpty(filterRows)) {
            filterRows = new ArrayList<>(0);
        }
        Map<String, Object> filterParam = new HashMap<>(3);
        filterParam.put("headField", fieldKey);
        // The key here is spelled filterRows, unlike filterrows in getFilterItemLook.
        filterParam.put("filterRows", filterRows);
        Map<String, Object> result =
            (Map<String, Object>) DispatchApiServiceHelper.invokeApiService(
                "kd.bos.nocode.servicehelper",
                "nocode_sys", RestApiWrap.class.getSimpleName(), "getHeadFieldFilterItem",
                targetFormId,
                filterParam);
        result.put("k", key);
        result.put("args", args);
        invokeSetHeadFieldFilterItem(result);
    }

    /**
     * Routes header-field filter items the same way as the other invoke methods.
     */
    protected void invokeSetHeadFieldFilterItem(Map<String, Object> data) {
        // 判断是否是有代码分录
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey = StringUtils.isBlank(getEntryControlKey())
                ? this.getEntryKey() : getEntryControlKey();
            // 分录调用
            this.clientViewProxy.invokeControlMethod(ctlKey,
                SET_HEAD_FIELD_FILTER_ITEM, data);
        }
        else {
            // 平铺字段
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(key,
                SET_HEAD_FIELD_FILTER_ITEM, data);
        }
    }

    /**
     * Form number from the field's property; getSelectedDisp and the two filter-item methods use
     * it instead of getBillEntityId.
     */
    protected String getBillEntityNumber() {
        return ((NoCodeRefBillProp) this.getProperty()).getBillEntityNumber();
    }

    /**
     * Turns filter rows into a filter string through the filter-config service. Null or empty rows
     * give "" without a call. Otherwise it posts the rows with the app and form ids and returns
     * the filter from the first result row, or "" when that is empty.
     */
    private String parseFilterString(String appId, String formId, List<?> filterrows) {
        if (filterrows == null || filterrows.isEmpty()) {
            return "";
        }
        Map<String, Object> reqData = new HashMap<>(INITIAL_CAPACITY);
        Map<String, Object> payload = new HashMap<>(INITIAL_CAPACITY);
        List<Map<String, Object>> dataItem = new ArrayList<>(1);
        Map<String, Object> plObj = new HashMap<>(INITIAL_CAPACITY);
        plObj.put("appid", appId);
        plObj.put("formid", formId);
        plObj.put("filterrows", filterrows);
        dataItem.add(plObj);
        // The request body nests as data → data → [ {appid, formid, filterrows} ]; the same
        // one-item list is also set as the param's data list.
        payload.put("data", dataItem);
        reqData.put("data", payload);
        String rootUrl = UrlService.getDomainContextUrl();
        String apiUrl = "/nocode/v2/nocode_sys/bos_nocode_filterconfig?getFilter=true";
        String fullRequestUrl = String.format("%s%s", rootUrl, apiUrl);
        Map<String, String> queryStringMap = new HashMap<>(0);
        queryStringMap.put(APPID, appId);
        queryStringMap.put("getFilter", "true");
        Map<String, String> reqHeaders = new HashMap<>(16);
        RestApiRequest<Map<String, Object>> request =
            new RestApiRequest(fullRequestUrl, apiUrl,
                queryStringMap, OperationType.QUERY, HttpMethod.POST, ApiVersion.TWO, appId,
                "bos_nocode_filterconfig", reqData, reqHeaders, "");
        RestApiSaveParam param = new RestApiSaveParam(request);
        param.setAppNumber(appId);
        param.setFormId("bos_nocode_filterconfig");
        param.setApiVersion(ApiVersion.TWO);
        param.setUrl(apiUrl);
        param.setDataList(dataItem);
        // A POST through the save service, though its reply is read as query rows.
        RestApiServiceData<RestApiQueryResult> restServiceData = invokeRestApiPost(param);
        RestApiQueryResult queryResult = restServiceData.getResponse().getData();
        Map<String, Object> filterMap = queryResult.getRows().get(0);
        if (filterMap != null) {
            String filter = (String) filterMap.get("filter");
            if (StringUtils.isEmpty(filter)) {
                return "";
            }
            else {
                return filter;
            }
        }
        return "";
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        // beforePostBack runs first, before the value is converted or stored.
        beforePostBack(this.getModel(), this.getKey());
        // 处理批量添加的情况
        String newValue = null;
        // A list from a batch selection is joined with commas: ["11", "12"] becomes "11,12". Any
        // other value is cast to String, so a non-String throws ClassCastException.
        if (value instanceof List) {
            List<String> valList = (List<String>) value;
            newValue = String.join(",", valList);
        }
        else {
            newValue = (String) value;
        }
        super.postBack(newValue, rowIndex, parentRowIndex);
    }
}
