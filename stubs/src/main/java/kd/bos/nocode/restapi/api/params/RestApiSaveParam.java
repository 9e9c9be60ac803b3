// Stand-in for the host's RestApiSaveParam: the parameters of a REST save (request, form, app, version, url, data rows).
package kd.bos.nocode.restapi.api.params;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.common.constant.ApiVersion;

public class RestApiSaveParam {

    private final RestApiRequest<Map<String, Object>> request;
    private String formId;
    private String appNumber;
    private ApiVersion apiVersion;
    private String url;
    private List<Map<String, Object>> dataList = new ArrayList<>();

    public RestApiSaveParam(RestApiRequest<Map<String, Object>> request) {
        this.request = request;
        if (request != null) {
            this.formId = request.getFormId();
            this.appNumber = request.getAppNumber();
            this.apiVersion = request.getApiVersion();
            this.url = request.getApiUrl();
        }
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public void setApiVersion(ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }
}
