// Stand-in for the host's RefBillProp: a reference to one record of another bill, named by the bill's entity id.
package kd.bos.entity.property;

public class RefBillProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    private String billEntityId;

    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }
}
