// Stand-in for the host's MulBasedataProp: several base data references, kept as rows (one per referenced record) of its item type.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;

/**
 * Stores references as rows of the item type. setFieldValue returns at once when given the row
 * collection itself, and otherwise clears it. A null value leaves it empty. A row of exactly that
 * type is added as it is. Any other value (one item, an array or a collection, for example two ids
 * giving two rows) becomes a new row filled through the item type's first BasedataProp, and its
 * name plus "_id" is also set when the row has that property. In this stub, applyDefaultValue does
 * nothing, and isShowUsed and isSupportQingAnalysis always return true.
 */
public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle, IValidatorHanlder {
    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private boolean mustInput;
    private boolean enableNull;
    private int features;
    private String compareGroupID;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    @Override
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    public boolean isShowUsed() {
        return true;
    }

    public boolean isSupportQingAnalysis() {
        return true;
    }

    /** The base data reference inside a row (the first one of the item type). */
    protected BasedataProp getBasedataProp() {
        if (getDynamicCollectionItemPropertyType() == null) {
            return null;
        }
        for (IDataEntityProperty p : getDynamicCollectionItemPropertyType().getProperties()) {
            if (p instanceof BasedataProp) {
                return (BasedataProp) p;
            }
        }
        return null;
    }

    /** A new mutable list; it holds a RequiredValidator when the field must be input. */
    public List<AbstractValidator> getValidators() {
        return FieldProp.requiredValidators(this, this, isMustInput());
    }

    @Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    /** Empty means no rows. */
    @Override
    public IValueComparator getValueComparator() {
        return value -> value == null || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    /**
     * Replaces the rows: a collection is copied row by row; an array or collection of primary keys
     * becomes one row per key, referencing the record the model loads (or holding just the id).
     */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValue(dataEntity);
        if (value == rows) {
            return;
        }
        rows.clear();
        if (value == null) {
            return;
        }
        Collection<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value);
        BasedataProp refProp = getBasedataProp();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType() == getDynamicCollectionItemPropertyType()) {
                rows.add((DynamicObject) item);
                continue;
            }
            DynamicObject row = rows.addNew();
            if (refProp != null) {
                refProp.setFieldValue(model, row, item);
                if (!(item instanceof DynamicObject) && row.getDynamicObjectType().getProperty(refProp.getName() + "_id") != null) {
                    row.set(refProp.getName() + "_id", item);
                }
            }
        }
    }

    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
    }

    public List<FilterField> createFilterFields(MainEntityType mainType) {
        List<FilterField> fields = new ArrayList<>();
        fields.add(new FilterField(mainType, this, null, null, getBaseEntityId()));
        return fields;
    }
}
