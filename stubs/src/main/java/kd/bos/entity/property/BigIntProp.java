// Stand-in for the host's BigIntProp: a big-integer number field, held as Long.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BigIntProp() {
        this.propertyType = Long.class;
        this.dbType = java.sql.Types.BIGINT;
    }
}
