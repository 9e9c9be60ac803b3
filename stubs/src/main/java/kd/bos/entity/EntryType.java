// Stand-in for the host's EntryType: the row type of an entry (a collection property of a form), with the properties its rows are ordered by.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;

    private final List<IDataEntityProperty> sortProperties = new ArrayList<>();

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    /** The properties the entry's rows are ordered by; callers add to it. */
    public List<IDataEntityProperty> getSortProperties() {
        return sortProperties;
    }
}
