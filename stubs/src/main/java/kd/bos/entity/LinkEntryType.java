// Stand-in for the host's LinkEntryType: the row type of a link (source-bill tracking) entry.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    private static final long serialVersionUID = 1L;
}
