// Stand-in for the host's BillNoField: the designer item of a bill's number field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.TextField;

public class BillNoField extends TextField {
    private static final long serialVersionUID = 1L;
}
