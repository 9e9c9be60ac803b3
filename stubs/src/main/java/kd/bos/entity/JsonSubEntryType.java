// Stand-in for the host's JsonSubEntryType: a sub-entry row type whose rows are kept as JSON in the parent row.
package kd.bos.entity;

public class JsonSubEntryType extends SubEntryType {
    private static final long serialVersionUID = 1L;
}
