// Stand-in for the host's SubEntryType: the row type of an entry nested in an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {
    private static final long serialVersionUID = 1L;

    public SubEntryType() {
    }
}
