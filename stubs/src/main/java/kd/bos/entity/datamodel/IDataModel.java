// Stand-in for the host's IDataModel: a form's data: one DynamicObject of the form's entity type, read and written by field name (row index for entries), plus context variables and services.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void setValue(String key, Object value, int rowIndex, int parentRowIndex);

    void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject loadReferenceData(DynamicObjectType type, Object pk);

    <T> T getService(Class<T> serviceClass);

    Object getContextVariable(String key);

    void putContextVariable(String key, Object value);
}
