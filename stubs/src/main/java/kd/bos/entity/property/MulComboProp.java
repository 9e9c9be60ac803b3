// Stand-in for the host's MulComboProp: a drop-down field holding several item values, comma-separated.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isMultiSelect() {
        return true;
    }
}
