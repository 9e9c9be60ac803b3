package kd.bos.nocode.ext.metadata.entity.filter;

/**
 * 一种比较方式：CompareTypeEnum 的 id 和名称，加上运算（operate）和值的输入控件类型。
 * Instances are handed out fresh by NoCodeFilterMetadata, so a caller may set the workflow field
 * type on its own copy.
 */
public class CompareType {

    private final String id;
    private final String name;
    private final String operate;
    private final String inputCtlType;
    private String wfFieldType;

    public CompareType(String id, String name, String operate, String inputCtlType) {
        this.id = id;
        this.name = name;
        this.operate = operate;
        this.inputCtlType = inputCtlType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 运算，如 LIKE、EQ、IN、BETWEEN、NOT_BETWEEN、IS_NULL、CURRENT_USER
     */
    public String getOperate() {
        return operate;
    }

    /**
     * 值的输入控件类型，如 text、number、date、select、refbill；无需输入值时为 none
     */
    public String getInputCtlType() {
        return inputCtlType;
    }

    /**
     * 工作流中比较字段的类型（text、textarea、combo ...），由调用方设置
     */
    public String getWfFieldType() {
        return wfFieldType;
    }

    public void setWfFieldType(String wfFieldType) {
        this.wfFieldType = wfFieldType;
    }
}
