// Stand-in for the host's FlexProp: a flexible (auxiliary) field referencing a flex data record; its base field key and flex type are taken but not kept, as nothing here reads them.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public void setBasePropertyKey(String basePropertyKey) {
    }

    public void setFlexTypeId(int flexTypeId) {
    }
}
