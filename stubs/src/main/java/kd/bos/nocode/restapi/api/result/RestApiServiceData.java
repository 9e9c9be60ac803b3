// Stand-in for the host's RestApiServiceData: wraps a REST response with success flag and elapsed time.
package kd.bos.nocode.restapi.api.result;

import kd.bos.nocode.restapi.api.model.RestApiResponse;

public class RestApiServiceData<T> {

    private final RestApiResponse<T> response;
    private final boolean success;
    private final long costTime;

    private RestApiServiceData(RestApiResponse<T> response, boolean success, long costTime) {
        this.response = response;
        this.success = success;
        this.costTime = costTime;
    }

    public static <T> RestApiServiceData<T> ofTrue(RestApiResponse<T> response, long costTime) {
        response.setStatus(true);
        return new RestApiServiceData<>(response, true, costTime);
    }

    public static <T> RestApiServiceData<T> ofFalse(RestApiResponse<T> response, long costTime) {
        response.setStatus(false);
        return new RestApiServiceData<>(response, false, costTime);
    }

    public RestApiResponse<T> getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getCostTime() {
        return costTime;
    }
}
