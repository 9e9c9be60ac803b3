// Stand-in for the host's RestApiRequest: one REST API request (api url, query string, operation, version, app, form, body, headers, filter).
package kd.bos.nocode.restapi.api.model;

import java.util.Map;

import kd.bos.nocode.restapi.common.constant.ApiVersion;
import kd.bos.nocode.restapi.common.constant.HttpMethod;
import kd.bos.nocode.restapi.common.constant.OperationType;

public class RestApiRequest<T> {

    private final String apiUrl;
    private final Map<String, String> queryString;
    private final OperationType operationType;
    private final ApiVersion apiVersion;
    private final String appNumber;
    private final String formId;
    private final T data;
    private final Map<String, String> headers;
    private final String filter;

    public RestApiRequest(String fullRequestUrl, String apiUrl, Map<String, String> queryString,
            OperationType operationType, HttpMethod httpMethod, ApiVersion apiVersion, String appNumber,
            String formId, T data, Map<String, String> headers, String filter) {
        this.apiUrl = apiUrl;
        this.queryString = queryString;
        this.operationType = operationType;
        this.apiVersion = apiVersion;
        this.appNumber = appNumber;
        this.formId = formId;
        this.data = data;
        this.headers = headers;
        this.filter = filter;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public Map<String, String> getQueryString() {
        return queryString;
    }

    public ApiVersion getApiVersion() {
        return apiVersion;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getFormId() {
        return formId;
    }

    public String getFilter() {
        return filter;
    }
}
