// Stand-in for the host's RefEntityType: the type of a referenced bill as seen from a reference property.
package kd.bos.entity;

public class RefEntityType extends BillEntityType {
    private static final long serialVersionUID = 1L;
}
