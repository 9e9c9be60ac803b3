// Stand-in for the host's GeoPointProp: a map location field, stored as text.
package kd.bos.entity.property;

public class GeoPointProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public GeoPointProp() {
        this.propertyType = String.class;
        this.dbType = java.sql.Types.NVARCHAR;
    }
}
