// Stand-in for the host's TelephoneEdit: the server editor of a telephone field.
package kd.bos.form.field;

public class TelephoneEdit extends TextEdit {
}
