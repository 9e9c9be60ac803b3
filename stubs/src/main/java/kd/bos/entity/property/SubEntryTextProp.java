// Stand-in for the host's SubEntryTextProp: a text field that shows a sub-entry's content.
package kd.bos.entity.property;

public class SubEntryTextProp extends TextProp {
    private static final long serialVersionUID = 1L;
}
