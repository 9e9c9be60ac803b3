// Stand-in for the host's WfTaskHandleResultEnum: the handling states of a workflow task, with their texts.
package kd.bos.nocode.constant;

public enum WfTaskHandleResultEnum {
    running(new MultiLangEnumBridge("进行中", "WfTaskHandleResultEnum_0", "bos-nocode-metadata")),
    done(new MultiLangEnumBridge("已完成", "WfTaskHandleResultEnum_1", "bos-nocode-metadata")),
    end(new MultiLangEnumBridge("已结束", "WfTaskHandleResultEnum_2", "bos-nocode-metadata")),
    withdraw(new MultiLangEnumBridge("已撤回", "WfTaskHandleResultEnum_3", "bos-nocode-metadata")),
    terminate(new MultiLangEnumBridge("已终止", "WfTaskHandleResultEnum_4", "bos-nocode-metadata")),
    exception_terminate(new MultiLangEnumBridge("异常终止", "WfTaskHandleResultEnum_5", "bos-nocode-metadata"));

    private final MultiLangEnumBridge bridge;

    WfTaskHandleResultEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getDesc() {
        return bridge.loadKDString();
    }
}
