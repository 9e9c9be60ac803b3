// Stand-in for the host's RestApiQueryParam: the parameters of a REST query (request, form, app, paging, order).
package kd.bos.nocode.restapi.api.params;

import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;

public class RestApiQueryParam {

    private final RestApiRequest<Map<String, Object>> request;
    private String formId;
    private String appNumber;
    private int page_size;
    private int page_no = 1;
    private String order_by;
    private boolean dyObjResult;

    public RestApiQueryParam(RestApiRequest<Map<String, Object>> request) {
        this.request = request;
        if (request != null) {
            this.formId = request.getFormId();
            this.appNumber = request.getAppNumber();
        }
    }

    public RestApiRequest<Map<String, Object>> getRequest() {
        return request;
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

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPage_no() {
        return page_no;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    /** Not kept: the stand-in's REST query does not check shares. */
    public void setShareId(String shareId) {
    }

    /** True when the caller wants DynamicObjects rather than row maps. */
    public boolean isDyObjResult() {
        return dyObjResult;
    }
}
