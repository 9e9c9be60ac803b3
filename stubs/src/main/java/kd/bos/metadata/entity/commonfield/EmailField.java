// Stand-in for the host's EmailField: the designer item of an e-mail text field.
package kd.bos.metadata.entity.commonfield;

public class EmailField extends TextField {
    private static final long serialVersionUID = 1L;
}
