// Stand-in for the host's HttpMethod: HTTP methods of a REST API request.
package kd.bos.nocode.restapi.common.constant;

public enum HttpMethod {
    GET,
    POST
}
