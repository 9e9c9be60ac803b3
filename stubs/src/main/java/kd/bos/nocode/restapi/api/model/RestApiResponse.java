// Stand-in for the host's RestApiResponse: the outcome of a REST API call (its data).
package kd.bos.nocode.restapi.api.model;

public class RestApiResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
