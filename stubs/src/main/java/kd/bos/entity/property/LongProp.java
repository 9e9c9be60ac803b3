// Stand-in for the host's LongProp: a Long field, also used as primary key or as the id of a reference.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    private boolean refId;

    public LongProp() {
        this.propertyType = Long.class;
        this.dbType = java.sql.Types.BIGINT;
    }

    /** isRefId: this property holds the primary key of a referenced object. */
    public LongProp(boolean isRefId) {
        this();
        this.refId = isRefId;
    }
}
