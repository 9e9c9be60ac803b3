// Stand-in for the host's EmailEdit: the server editor of an e-mail field.
package kd.bos.form.field;

public class EmailEdit extends TextEdit {
}
