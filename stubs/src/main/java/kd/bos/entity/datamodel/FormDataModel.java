// Stand-in for the host's FormDataModel: the IDataModel of a form, over one DynamicObject of the form's entity type (entries by row index), with context variables and services.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel implements IDataModel {
    private final MainEntityType entityType;
    private final DynamicObject dataEntity;
    private final Map<String, Object> contextVariables = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Integer> entryCurrentRows = new HashMap<>();

    public FormDataModel(MainEntityType entityType) {
        this(entityType, new DynamicObject(entityType));
    }

    public FormDataModel(MainEntityType entityType, DynamicObject dataEntity) {
        this.entityType = entityType;
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return entityType.findProperty(key);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, currentRowOf(key));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return ownerOf(key, rowIndex, -1).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, currentRowOf(key));
    }

    /** A negative row index (no row given) takes the entry's current row. */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setValue(key, value, rowIndex < 0 ? currentRowOf(key) : rowIndex, -1);
    }

    /** A reference field (not a plain FieldProp) takes the value through setFieldValue, which resolves posted keys. */
    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        // This stub only stores the value and raises no property-changed events, unlike the
        // platform's FormDataModel, whose setValue notifies its data model change listeners.
        DynamicObject owner = ownerOf(key, rowIndex, parentRowIndex);
        IDataEntityProperty p = owner.getDynamicObjectType().getProperty(key);
        if (p instanceof IFieldHandle && !(p instanceof FieldProp)) {
            ((IFieldHandle) p).setFieldValue(this, owner, value);
        } else {
            owner.set(key, value);
        }
    }

    @Override
    public void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
        property.setValue(dataEntity, value);
    }

    /** entryKey is the entry's type name or the name of its collection property. */
    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectType entry = findEntry(entityType, entryKey);
        if (entry == null) {
            throw new IllegalArgumentException("No entry " + entryKey + " in " + entityType.getName());
        }
        return rowOf(entry, rowIndex, -1);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return entryCurrentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        entryCurrentRows.put(entryKey, rowIndex);
    }

    /** Loads the referenced row from the business data store; null when it is not there. */
    @Override
    public DynamicObject loadReferenceData(DynamicObjectType type, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, type.getName());
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    public <T> void putService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    private IDataEntityProperty headProperty(String key) {
        int dot = key.indexOf('.');
        return entityType.findProperty(dot > 0 ? key.substring(0, dot) : key);
    }

    private int currentRowOf(String key) {
        IDataEntityProperty p = headProperty(key);
        IDataEntityType parent = p == null ? null : p.getParent();
        return parent instanceof EntryType ? getEntryCurrentRowIndex(parent.getName()) : 0;
    }

    private DynamicObject ownerOf(String key, int rowIndex, int parentRowIndex) {
        IDataEntityProperty p = headProperty(key);
        return p == null ? dataEntity : rowOf(p.getParent(), rowIndex, parentRowIndex);
    }

    /** The data entity holding the fields of the given type: the header, or a row of an entry. */
    private DynamicObject rowOf(IDataEntityType type, int rowIndex, int parentRowIndex) {
        if (!(type instanceof EntryType)) {
            return dataEntity;
        }
        DynamicObjectType parentType = ((EntryType) type).getParent();
        DynamicObject parentRow;
        if (parentType instanceof EntryType) {
            int pr = parentRowIndex >= 0 ? parentRowIndex : getEntryCurrentRowIndex(parentType.getName());
            parentRow = rowOf(parentType, pr, -1);
        } else {
            parentRow = dataEntity;
        }
        return parentRow.getDynamicObjectCollection(collectionPropertyOf(parentType, type)).get(rowIndex);
    }

    private static IDataEntityProperty collectionPropertyOf(IDataEntityType parentType, IDataEntityType itemType) {
        for (IDataEntityProperty p : parentType.getProperties()) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() == itemType) {
                return p;
            }
        }
        throw new IllegalArgumentException("No collection of " + itemType.getName() + " in " + parentType.getName());
    }

    private static DynamicObjectType findEntry(IDataEntityType type, String entryKey) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                IDataEntityType item = ((ICollectionProperty) p).getItemType();
                if (item instanceof DynamicObjectType) {
                    if (entryKey.equalsIgnoreCase(item.getName()) || entryKey.equalsIgnoreCase(p.getName())) {
                        return (DynamicObjectType) item;
                    }
                    DynamicObjectType inner = findEntry(item, entryKey);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
        }
        return null;
    }
}
