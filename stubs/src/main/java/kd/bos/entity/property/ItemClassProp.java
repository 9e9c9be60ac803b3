// Stand-in for the host's ItemClassProp: a base data reference whose base data type is chosen by another field; that field's name is taken but not kept, as nothing here reads it.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public void setTypePropName(String typePropName) {
    }
}
