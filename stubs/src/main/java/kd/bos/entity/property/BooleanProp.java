// Stand-in for the host's BooleanProp: a check-box field holding a Boolean (default false).
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BooleanProp() {
        this.propertyType = Boolean.class;
        this.dbType = java.sql.Types.CHAR;
        this.defaultValue = Boolean.FALSE;
    }
}
