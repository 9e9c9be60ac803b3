// Stand-in for the host's GeoPointEdit: the server editor of a geo-point field.
package kd.bos.form.field;

public class GeoPointEdit extends FieldEdit {
}
