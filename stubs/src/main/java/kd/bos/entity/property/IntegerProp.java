// Stand-in for the host's IntegerProp: an Integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public IntegerProp() {
        this.propertyType = Integer.class;
        this.dbType = java.sql.Types.INTEGER;
    }
}
