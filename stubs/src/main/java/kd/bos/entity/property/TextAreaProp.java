// Stand-in for the host's TextAreaProp: a multi-line text field (line breaks kept), longer than a text field.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public TextAreaProp() {
        setMaxLenth(2000);
    }
}
