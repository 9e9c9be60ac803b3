// Stand-in for the host's EntryEntity: the designer item of an entry (a row collection of the entity); it makes the entry's runtime property.
package kd.bos.metadata.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;

public class EntryEntity extends EntityItem<EntryType> {
    private static final long serialVersionUID = 1L;

    private boolean entryMustInput;
    private final Map<String, Object> customProperties = new HashMap<>();

    public boolean isEntryMustInput() {
        return entryMustInput;
    }

    public void setEntryMustInput(boolean entryMustInput) {
        this.entryMustInput = entryMustInput;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    /** The runtime property of this entry, holding rows of the given entry type. */
    protected EntryProp createEntryProp(EntryType entryType) {
        EntryProp prop = new EntryProp(getKey(), entryType);
        prop.setDisplayName(getName());
        return prop;
    }
}
