/*
 * Workflow node settings for an HTTP call: two mode strings and a request body, on top of what
 * NoCodeWfNodeAutoMicroSrv holds. The body starts as an empty RequestBody, so its params can be
 * read before any are set.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.info.RequestBody;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

/**
 * Calls an HTTP API. apiMode "auth" signs the call as authMode says ("oauth2" or "basicAuth").
 */
@DataEntityTypeAttribute(name = "ApiInvokeTask")
public class NoCodeWfNodeApiInvoke extends NoCodeWfNodeAutoMicroSrv {

    /**
     * Both modes are free strings with no check and no default; they stay null until set.
     */
    private String apiMode;
    private String authMode;
    private RequestBody requestBody = new RequestBody();

    @SimplePropertyAttribute(name = "apiMode")
    public String getApiMode() {
        return apiMode;
    }

    public void setApiMode(String apiMode) {
        this.apiMode = apiMode;
    }

    @SimplePropertyAttribute(name = "authMode")
    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    @ComplexPropertyAttribute(name = "requestBody")
    public RequestBody getRequestBody() {
        return requestBody;
    }

    /**
     * Passing null replaces the default body, and getRequestBody then returns null.
     */
    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }
}
