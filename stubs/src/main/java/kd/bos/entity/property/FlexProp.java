// Stand-in for the host's FlexProp: a flexible (auxiliary) field referencing a flex data record, tied to a base data field.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    private String basePropertyKey;
    private int flexTypeId;

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }
}
