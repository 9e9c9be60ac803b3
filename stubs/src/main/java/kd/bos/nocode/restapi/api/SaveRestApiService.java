// Stand-in for the host's SaveRestApiService: saves REST data rows into the business store; the filter-config form answers filter texts for filter rows.
package kd.bos.nocode.restapi.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.nocode.mservice.NoCodeFilterService;
import kd.bos.nocode.restapi.api.model.RestApiResponse;
import kd.bos.nocode.restapi.api.params.RestApiSaveParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SaveRestApiService {

    private static final String FILTER_CONFIG = "bos_nocode_filterconfig";

    @SuppressWarnings("unchecked")
    public RestApiServiceData<RestApiQueryResult> save(RestApiSaveParam param) {
        long start = System.currentTimeMillis();
        RestApiQueryResult result = new RestApiQueryResult();
        for (Map<String, Object> data : param.getDataList()) {
            if (FILTER_CONFIG.equals(param.getFormId())) {
                Map<String, Object> row = new java.util.LinkedHashMap<>();
                row.put("filter", new NoCodeFilterService().getFilterString((String) data.get("formid"),
                    (List<Map<String, Object>>) data.get("filterrows")));
                result.getRows().add(row);
            } else {
                result.getRows().add(QueryRestApiService.toRow(saveRow(param.getFormId(), data)));
            }
        }
        result.setTotalCount(result.getRows().size());
        RestApiResponse<RestApiQueryResult> response = new RestApiResponse<>();
        response.setData(result);
        return RestApiServiceData.ofTrue(response, System.currentTimeMillis() - start);
    }

    /** Updates the stored row with the data's primary key, or creates one; keys without a property are ignored. */
    private static DynamicObject saveRow(String formId, Map<String, Object> data) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(formId);
        String pkName = obj.getDynamicObjectType().getPrimaryKey().getName();
        DynamicObject stored = data.get(pkName) == null ? null : BusinessDataServiceHelper.loadSingle(data.get(pkName), formId);
        if (stored != null) {
            obj = stored;
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (obj.getDynamicObjectType().getProperty(e.getKey()) != null && !(e.getValue() instanceof List)) {
                obj.set(e.getKey(), e.getValue());
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
