package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * A node run automatically by a micro service (application and service) with its input parameters.
 */
@DataEntityTypeAttribute(name = "AutoMicroServiceTask")
public class NoCodeWfNodeAutoMicroSrv extends NoCodeWfNode {

    private String appId;
    private String serviceName;
    private InParams inParams = new InParams();

    @SimplePropertyAttribute(name = "appId")
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @SimplePropertyAttribute(name = "serviceName")
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @ComplexPropertyAttribute(name = "inParams")
    public InParams getInParams() {
        return inParams;
    }

    public void setInParams(InParams inParams) {
        this.inParams = inParams;
    }
}
