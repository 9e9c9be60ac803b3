// Stand-in for the host's RestApiServiceData: wraps the response of a REST API call.
package kd.bos.nocode.restapi.api.result;

import kd.bos.nocode.restapi.api.model.RestApiResponse;

public class RestApiServiceData<T> {

    private final RestApiResponse<T> response;

    private RestApiServiceData(RestApiResponse<T> response) {
        this.response = response;
    }

    public static <T> RestApiServiceData<T> ofTrue(RestApiResponse<T> response, long costTime) {
        return new RestApiServiceData<>(response);
    }

    public static <T> RestApiServiceData<T> ofFalse(RestApiResponse<T> response, long costTime) {
        return new RestApiServiceData<>(response);
    }

    public RestApiResponse<T> getResponse() {
        return response;
    }
}
