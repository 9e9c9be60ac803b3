// Stand-in for the host's BillFormAp: the root control of a bill form.
package kd.bos.metadata.form;

public class BillFormAp extends FormAp {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getModelType() {
        return "BillFormModel";
    }
}
