// Stand-in for the host's DcBinder: maps DC type names in serialised data to entity types and back.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public abstract class DcBinder {
    /** The type registered under the name, or null. */
    public abstract IDataEntityType bindToType(String name);

    public String bindToName(IDataEntityType type) {
        return type.getName();
    }

    /** The DC type of a bean object. */
    public IDataEntityType getDataEntityType(Object obj) {
        return OrmUtils.getDataEntityType(obj.getClass());
    }

    /** The type used for data that names none. */
    public abstract IDataEntityType getDefaultType();
}
