/*
 * Workflow node metadata for a task that a micro service runs automatically. It holds one
 * input-parameter object, created empty, which the data-entity layer reads and writes as the
 * complex property "inParams".
 */
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

/**
 * A node run automatically by a micro service with its input parameters.
 */
@DataEntityTypeAttribute(name = "AutoMicroServiceTask")
public class NoCodeWfNodeAutoMicroSrv extends NoCodeWfNode {

    private InParams inParams = new InParams();

    @ComplexPropertyAttribute(name = "inParams")
    public InParams getInParams() {
        return inParams;
    }

    public void setInParams(InParams inParams) {
        this.inParams = inParams;
    }
}
