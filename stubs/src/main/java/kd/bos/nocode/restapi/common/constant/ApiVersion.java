// Stand-in for the host's ApiVersion: versions of the no-code REST API.
package kd.bos.nocode.restapi.common.constant;

public enum ApiVersion {
    TWO
}
