// Stand-in for the host's BillStatusProp: the bill status, a drop-down field.
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
    private static final long serialVersionUID = 1L;
}
