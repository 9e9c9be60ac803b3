package kd.bos.nocode.ext.constant;

import java.util.Optional;

import kd.bos.nocode.constant.MultiLangEnumBridge;

/**
 * 单行文本的校验类型（textValidType）
 * url: 网址
 * email: 邮箱
 * phone: 手机号或固定电话
 * idcard: 身份证号（18位或15位）
 * Any other value (the default "none" included) means no check.
 * The server regex is used with Matcher.matches(); the client regex is sent to the front end as a pattern rule.
 */
public enum RegExpEnum {
    URL("url",
            new MultiLangEnumBridge("网址校验", "RegExpEnum_0", "bos-nocode-ext"),
            new MultiLangEnumBridge("请输入正确的网址", "RegExpEnum_1", "bos-nocode-ext"),
            "^(?:(?:https?|ftp)://)?(?:(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}|localhost|\\d{1,3}(?:\\.\\d{1,3}){3})(?::\\d{1,5})?(?:[/?#]\\S*)?$"),
    EMAIL("email",
            new MultiLangEnumBridge("邮箱校验", "RegExpEnum_2", "bos-nocode-ext"),
            new MultiLangEnumBridge("请输入正确的邮箱", "RegExpEnum_3", "bos-nocode-ext"),
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$"),
    /**
     * 手机号：可带 +86/0086/86 前缀，1 开头、第二位 3-9 的 11 位号码；
     * 固定电话：0 开头的 3-4 位区号，可用 "-" 分隔 7-8 位号码，可带 "-" 分机号。
     */
    PHONE("phone",
            new MultiLangEnumBridge("电话号码校验", "RegExpEnum_4", "bos-nocode-ext"),
            new MultiLangEnumBridge("请输入正确的电话号码", "RegExpEnum_5", "bos-nocode-ext"),
            "^(?:(?:(?:\\+86|0086|86)-?)?1[3-9]\\d{9}|0\\d{2,3}-?[1-9]\\d{6,7}(?:-\\d{1,6})?)$"),
    /**
     * 18 位：6 位地区码 + 8 位出生日期（18xx-20xx 年）+ 3 位顺序码 + 校验位（数字或 X）；
     * 15 位：6 位地区码 + 6 位出生日期 + 3 位顺序码。
     */
    ID_CARD("idcard",
            new MultiLangEnumBridge("身份证号校验", "RegExpEnum_6", "bos-nocode-ext"),
            new MultiLangEnumBridge("请输入正确的身份证号", "RegExpEnum_7", "bos-nocode-ext"),
            "^(?:[1-9]\\d{5}(?:18|19|20)\\d{2}(?:0[1-9]|1[0-2])(?:0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]|[1-9]\\d{7}(?:0[1-9]|1[0-2])(?:0[1-9]|[12]\\d|3[01])\\d{3})$");

    private final String code;
    private final MultiLangEnumBridge desc;
    private final MultiLangEnumBridge message;
    private final String regex;

    RegExpEnum(String code, MultiLangEnumBridge desc, MultiLangEnumBridge message, String regex) {
        this.code = code;
        this.desc = desc;
        this.message = message;
        this.regex = regex;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    public String getMessage() {
        return message.loadKDString();
    }

    /**
     * Java syntax, for Pattern.compile on the server.
     */
    public String getServerRegex() {
        return regex;
    }

    /**
     * JavaScript syntax for the client rule. The expressions use only constructs that both engines
     * read the same way, so the text is the server's.
     */
    public String getClientRegex() {
        return regex;
    }

    /**
     * The match ignores case. A null, "none" or unknown code gives Optional.empty().
     */
    public static Optional<RegExpEnum> of(String code) {
        for (RegExpEnum value : values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}
