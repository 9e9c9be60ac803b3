// Stand-in for the host's LinkEntryProp: the link entry recording which source rows a bill was made from.
package kd.bos.entity.property;

public class LinkEntryProp extends EntryProp {
    private static final long serialVersionUID = 1L;
}
