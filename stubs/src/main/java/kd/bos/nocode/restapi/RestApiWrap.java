// Stand-in for the host's RestApiWrap: the no-code system REST methods (list config, query, filter item values, entry data) computed from metadata and the business store.
package kd.bos.nocode.restapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.nocode.mservice.NoCodeFilterService;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.utils.FieldTreeBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RestApiWrap {

    /** {"columns": the form's columns, primary key included}. */
    public Map<String, Object> listConfig(String formId, Map<String, Object> param) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("columns", new FieldTreeBuilder(formId).withFeature(FieldTreeBuilder.Feature.IncludePK).build());
        return result;
    }

    /** {"rows", "totalCount"} of the form for param's filter, search, order_by, page_no and page_size. */
    public Map<String, Object> query(String formId, Map<String, Object> param) {
        RestApiQueryResult data = QueryRestApiService.queryRows(formId, text(param.get("filter")), text(param.get("search")),
            text(param.get("order_by")), number(param.get("page_no"), 1), number(param.get("page_size"), 0));
        return result(data.getRows(), data.getTotalCount());
    }

    /** {"data": the distinct values of "enumField" among the rows passing "filterrows" and "defaultFilterRows"}. */
    public Map<String, Object> getFilterItemLook(String formId, Map<String, Object> param) {
        return distinctValues(formId, text(param.get("enumField")), param.get("filterrows"), param.get("defaultFilterRows"));
    }

    /** {"data": the distinct values of "headField" among the rows passing "filterRows" and "defaultFilterRows"}. */
    public Map<String, Object> getHeadFieldFilterItem(String formId, Map<String, Object> param) {
        return distinctValues(formId, text(param.get("headField")), param.get("filterRows"), param.get("defaultFilterRows"));
    }

    /** {"rows", "totalCount"} of one page of the entry "entry" of the record "pkId" of "formId". */
    public Map<String, Object> getEntryData(Map<String, Object> params) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(params.get("pkId"), text(params.get("formId")));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (obj != null && obj.containsProperty(text(params.get("entry")))) {
            DynamicObjectCollection entries = obj.getDynamicObjectCollection(text(params.get("entry")));
            for (DynamicObject entry : entries) {
                rows.add(QueryRestApiService.toRow(entry));
            }
        }
        int total = rows.size();
        int pageSize = number(params.get("pageSize"), 0);
        if (pageSize > 0) {
            int from = Math.min(total, (Math.max(number(params.get("pageNo"), 1), 1) - 1) * pageSize);
            rows = new ArrayList<>(rows.subList(from, Math.min(total, from + pageSize)));
        }
        return result(rows, total);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> distinctValues(String formId, String field, Object rows, Object defaultRows) {
        List<QFilter> filters = new ArrayList<>();
        NoCodeFilterService filterService = new NoCodeFilterService();
        for (Object r : new Object[] {rows, defaultRows}) {
            if (r instanceof List) {
                filters.addAll(List.of(filterService.getQFilters(formId, (List<Map<String, Object>>) r)));
            }
        }
        Set<Object> values = new LinkedHashSet<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(formId, field, filters.toArray(new QFilter[0]))) {
            Object value = obj.get(field);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleValue) {
                value = ((ILocaleValue) value).getLocaleValue();
            }
            if (value != null) {
                values.add(value);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", new ArrayList<>(values));
        return result;
    }

    private static Map<String, Object> result(List<Map<String, Object>> rows, long total) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("rows", rows);
        result.put("totalCount", total);
        return result;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static int number(Object value, int defaultValue) {
        return value == null || value.toString().trim().isEmpty() ? defaultValue : Integer.parseInt(value.toString().trim());
    }
}
