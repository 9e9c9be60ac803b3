// Stand-in for the host's ProcessModel: a deployed process model with its JSON definition.
package kd.bos.workflow.api.model;

public class ProcessModel {

    private final long id;
    private final String data;

    public ProcessModel(long id, String data) {
        this.id = id;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
