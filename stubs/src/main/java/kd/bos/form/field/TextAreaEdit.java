// Stand-in for the host's TextAreaEdit: the server editor of a multi-line text field.
package kd.bos.form.field;

public class TextAreaEdit extends TextEdit {
}
