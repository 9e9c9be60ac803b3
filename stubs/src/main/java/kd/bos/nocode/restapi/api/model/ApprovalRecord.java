// Stand-in for the host's ApprovalRecord: one record of a process's approval history.
package kd.bos.nocode.restapi.api.model;

public class ApprovalRecord {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
