// Stand-in for the host's PictureEdit: the server editor of a picture field.
package kd.bos.form.field;

public class PictureEdit extends FieldEdit {
}
