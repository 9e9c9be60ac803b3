// Stand-in for the host's VarcharProp: a plain string field (e.g. a string primary key).
package kd.bos.entity.property;

public class VarcharProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public VarcharProp() {
        this.propertyType = String.class;
        this.dbType = java.sql.Types.VARCHAR;
    }
}
