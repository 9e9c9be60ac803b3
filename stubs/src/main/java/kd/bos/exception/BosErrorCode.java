// Stand-in for the host's BosErrorCode: the platform's error codes used by the project.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode parse = new ErrorCode("bos.parse", "%s");
    public static final ErrorCode conversionNotSupported = new ErrorCode("bos.conversionNotSupported", "%s");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode bOS = new ErrorCode("bos.bizException", "%s");

    private BosErrorCode() {
    }
}
