// Stand-in for the host's RestApiResponse: the outcome of a REST API call (status, message, data).
package kd.bos.nocode.restapi.api.model;

public class RestApiResponse<T> {

    private boolean status;
    private String message;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
