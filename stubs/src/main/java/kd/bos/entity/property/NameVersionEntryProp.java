// Stand-in for the host's NameVersionEntryProp: the entry keeping the name versions of a record.
package kd.bos.entity.property;

public class NameVersionEntryProp extends EntryProp {
    private static final long serialVersionUID = 1L;
}
