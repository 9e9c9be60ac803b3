// Stand-in for the host's RestApiException: the unchecked error of the no-code REST API layer.
package kd.bos.nocode.restapi.common.exception;

public class RestApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RestApiException(String message) {
        super(message);
    }

    public RestApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
