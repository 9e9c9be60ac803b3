// Stand-in for the host's KDException: a runtime exception carrying an ErrorCode; the message is the code's pattern formatted with the args.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode code, Object[] args) {
        if (code == null) {
            return null;
        }
        String msg = code.getMessage();
        return msg == null || args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
