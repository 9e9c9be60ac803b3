// Stand-in for the host's CommonConstants: shared no-code constants (the no-code licence group id).
package kd.bos.nocode.constant;

public final class CommonConstants {

    /** Id of the licence group that no-code users belong to. */
    public static final long LICENSE_NOCODE_GROUP_ID = 1L;

    private CommonConstants() {
    }
}
