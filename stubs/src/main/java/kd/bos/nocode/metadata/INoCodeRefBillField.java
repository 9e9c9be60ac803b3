// Stand-in for the host's INoCodeRefBillField: a designer field that references another no-code bill.
package kd.bos.nocode.metadata;

public interface INoCodeRefBillField {

    String getBillEntityId();

    String getPropsDisplay();
}
