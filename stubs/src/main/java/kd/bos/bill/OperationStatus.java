// Stand-in for the host's OperationStatus: the status a form is opened in (add new, edit, view).
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
