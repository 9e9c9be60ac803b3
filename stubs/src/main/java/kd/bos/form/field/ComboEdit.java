// Stand-in for the host's ComboEdit: the server editor of a single-choice combo field.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
