// Stand-in for the host's TextEdit: the server editor of a text field, with its sensitive-information flag.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
    private boolean sensitiveInfo;

    public void setSensitiveInfo(boolean sensitiveInfo) {
        this.sensitiveInfo = sensitiveInfo;
    }
}
