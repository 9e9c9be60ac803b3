// Stand-in for the host's WfConsts: workflow constants (variable pattern, start node, fire types, lock states, special combo values).
package kd.bos.nocode.constant;

import java.util.regex.Pattern;

public final class WfConsts {

    /** A workflow variable reference inside an expression, e.g. "${amount}". */
    public static final Pattern varPattern = Pattern.compile("\\$\\{[^}]+}");

    private static final String NODE_START_TYPE = "NoCodeWfNodeStart";

    private WfConsts() {
    }

    public static String getNodeStartType() {
        return NODE_START_TYPE;
    }

    public enum FireTypeEnum {
        NEWSUBMIT("newSubmit");

        private final String code;

        FireTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum WfLockStatusEnum {
        UNLOCK("0"),
        LOCK("1");

        /** Name of the bill field that holds the lock state. */
        public static final String LOCK_STATUS_KEY = "wflockstatus";

        private final String code;

        WfLockStatusEnum(String code) {
            this.code = code;
        }

        /** Unknown or null codes read as UNLOCK. */
        public static WfLockStatusEnum getByCode(String code) {
            for (WfLockStatusEnum value : values()) {
                if (value.code.equals(code)) {
                    return value;
                }
            }
            return UNLOCK;
        }
    }

    public enum QueryResultEnum {
        HasData("@@HasData@@", "有数据"),
        NonData("@@NonData@@", "无数据");

        private final String code;
        private final String name;

        QueryResultEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getEncodeName() {
            return java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public enum AuditResultEnum {
        Consent("@@Consent@@", "同意"),
        Terminate("@@Terminate@@", "终止");

        private final String code;
        private final String name;

        AuditResultEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getEncodeName() {
            return java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
