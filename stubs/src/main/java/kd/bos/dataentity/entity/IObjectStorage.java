// Stand-in for the host's IObjectStorage: the raw values a DynamicObject keeps, one per property.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IObjectStorage {
    Object getLocalValue(IDataEntityProperty property);

    void setLocalValue(IDataEntityProperty property, Object value);
}
