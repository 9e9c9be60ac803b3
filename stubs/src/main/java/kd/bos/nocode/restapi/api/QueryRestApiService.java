// Stand-in for the host's QueryRestApiService: answers REST queries from the in-memory business store (filter text, search, order, paging; "common" user and list-config queries).
package kd.bos.nocode.restapi.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.nocode.mservice.NoCodeFilterService;
import kd.bos.nocode.restapi.api.model.RestApiResponse;
import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.api.sys.SysServiceFormId;
import kd.bos.nocode.utils.FieldTreeBuilder;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryRestApiService {

    public RestApiServiceData<RestApiQueryResult> query(RestApiQueryParam param) {
        long start = System.currentTimeMillis();
        Map<String, String> query = param.getRequest() == null || param.getRequest().getQueryString() == null
            ? new LinkedHashMap<>() : param.getRequest().getQueryString();
        String filter = param.getRequest() == null ? null : param.getRequest().getFilter();
        RestApiQueryResult result;
        if (SysServiceFormId.COMMON.getName().equals(param.getFormId())) {
            String url = param.getRequest() == null ? "" : String.valueOf(param.getRequest().getApiUrl());
            if (url.contains("list_config")) {
                String formId = query.containsKey("formid") ? query.get("formid") : query.get("formId");
                result = new RestApiQueryResult();
                for (ShowColumnInfo column : new FieldTreeBuilder(formId).withFeature(FieldTreeBuilder.Feature.IncludePK).build()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("key", column.getKey());
                    row.put("name", column.getName());
                    row.put("type", column.getType());
                    result.getRows().add(row);
                }
                result.setTotalCount(result.getRows().size());
            } else {
                result = queryRows("bos_user", filter, query.get("search"), param.getOrder_by(), param.getPage_no(), param.getPage_size());
            }
        } else {
            result = queryRows(param.getFormId(), filter, query.get("search"), param.getOrder_by(), param.getPage_no(), param.getPage_size());
        }
        RestApiResponse<RestApiQueryResult> response = new RestApiResponse<>();
        response.setData(result);
        return RestApiServiceData.ofTrue(response, System.currentTimeMillis() - start);
    }

    /**
     * The stored rows of the form that pass the filter text and contain the search text in some
     * value, ordered, as row maps of one page (pageSize <= 0: all rows).
     */
    public static RestApiQueryResult queryRows(String formId, String filter, String search, String orderBy, int pageNo, int pageSize) {
        Predicate<DynamicObject> test = new NoCodeFilterService().getPredicate(formId, filter);
        String order = orderBy == null || orderBy.trim().isEmpty() ? null : orderBy;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(formId, null, null, order, -1)) {
            if (!test.test(obj)) {
                continue;
            }
            Map<String, Object> row = toRow(obj);
            if (search == null || search.isEmpty()
                || row.values().stream().anyMatch(v -> v != null && v.toString().contains(search))) {
                rows.add(row);
            }
        }
        RestApiQueryResult result = new RestApiQueryResult();
        result.setTotalCount(rows.size());
        if (pageSize > 0) {
            int from = Math.min(rows.size(), Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize));
            rows = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
        }
        result.setRows(rows);
        result.setPageNo(pageNo);
        result.setPageSize(pageSize);
        return result;
    }

    /** One entry per non-collection property: references give their key, locale texts their current text. */
    public static Map<String, Object> toRow(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                continue;
            }
            Object value = p.getValue(obj);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleValue) {
                value = ((ILocaleValue) value).getLocaleValue();
            }
            row.put(p.getName(), value);
        }
        return row;
    }
}
