package kd.bos.nocode.ext.metadata.entity.filter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 一种比较方式：CompareTypeEnum 的 id 和名称，加上运算（operate）、值的输入控件类型，以及各场景下生成过滤表达式的处理器类名。
 * Instances are handed out fresh by NoCodeFilterMetadata, so a caller may set the workflow field
 * type on its own copy.
 */
public class CompareType {

    /**
     * 列表过滤场景（filter.processor）
     */
    public static final String SCENE_LIST = "list";
    /**
     * 公式过滤场景（filter.formula.processor）
     */
    public static final String SCENE_FORMULA = "formula";
    /**
     * 工作流条件场景（filter.wf.processor）
     */
    public static final String SCENE_WF = "wf";
    /**
     * 工作流条件场景 v2（filter.wf.processor.v2）
     */
    public static final String SCENE_WF_V2 = "wfv2";

    private final String id;
    private final String name;
    private final String operate;
    private final String inputCtlType;
    private final Map<String, String> processors;
    private String wfFieldType;

    public CompareType(String id, String name, String operate, String inputCtlType, Map<String, String> processors) {
        this.id = id;
        this.name = name;
        this.operate = operate;
        this.inputCtlType = inputCtlType;
        this.processors = processors == null ? new HashMap<>(0) : new HashMap<>(processors);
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

    /**
     * A new processor of the class named for the scene, or null when this compare type has none
     * there (the caller then builds the expression from the operate itself).
     */
    public NoCodeFilterMetadataProcessor getProcessor(String scene) {
        String className = processors.get(scene);
        if (className == null) {
            return null;
        }
        try {
            return (NoCodeFilterMetadataProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new KDBizException(ResManager.loadKDString("比较方式的处理器无法创建：%s", "CompareType_0",
                    "bos-nocode-ext", className));
        }
    }
}
