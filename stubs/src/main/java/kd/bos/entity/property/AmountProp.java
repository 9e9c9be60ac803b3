// Stand-in for the host's AmountProp: an amount field; the field that gives its currency is taken but not kept, as nothing here reads it.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;

    public void setControlPropName(String controlPropName) {
    }
}
