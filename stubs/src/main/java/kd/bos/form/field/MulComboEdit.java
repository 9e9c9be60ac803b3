// Stand-in for the host's MulComboEdit: the server editor of a multi-choice combo field.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
