// Stand-in for the host's DecimalEdit: the server editor of a decimal field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
