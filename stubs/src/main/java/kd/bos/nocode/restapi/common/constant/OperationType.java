// Stand-in for the host's OperationType: the kind of operation a REST API request performs.
package kd.bos.nocode.restapi.common.constant;

public enum OperationType {
    QUERY
}
