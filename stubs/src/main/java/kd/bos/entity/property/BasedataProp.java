// Stand-in for the host's BasedataProp: a reference to one base data record (a DynamicObject of the base data type), with its id property, input settings and validators.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle, IValidatorHanlder {
    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    private String displayProp;
    private String numberProp;
    private boolean mustInput;
    private boolean enableNull;
    private int features;
    private String compareGroupID;
    private String compareTypeConfig;

    public BasedataProp() {
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    /** Not kept: nothing here reads it. */
    public void setEditSearchProp(String editSearchProp) {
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

    public String getCompareGroupID() {
        return compareGroupID;
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    /** A Long id property named "<name>_id", stored in this field's column. */
    public DynamicSimpleProperty createRefIDProp() {
        LongProp refId = new LongProp(true);
        refId.setName(getName() + "_id");
        refId.setAlias(getAlias());
        refId.setDbIgnore(isDbIgnore());
        return refId;
    }

    /** The column type of the id property. */
    public int getDbType() {
        return getRefIdProp() == null ? Types.BIGINT : getRefIdProp().getDbType();
    }

    /** A new mutable list; it holds a RequiredValidator when the field must be input. */
    public List<AbstractValidator> getValidators() {
        return FieldProp.requiredValidators(this, this, isMustInput());
    }

    @Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    /** Empty means no referenced object (or a blank/zero id). */
    @Override
    public IValueComparator getValueComparator() {
        return value -> {
            if (value instanceof DynamicObject) {
                Object pk = ((DynamicObject) value).getPkValue();
                return pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty();
            }
            return value == null || value.toString().trim().isEmpty() || "0".equals(value.toString());
        };
    }

    /** A DynamicObject is stored as is; a primary key is resolved through the model when it can load the referenced record. */
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        if (value != null && !(value instanceof DynamicObject) && model != null && getComplexType() instanceof DynamicObjectType) {
            DynamicObject ref = model.loadReferenceData((DynamicObjectType) getComplexType(), value);
            if (ref != null) {
                value = ref;
            }
        }
        if (value == null || value instanceof DynamicObject) {
            setValue(dataEntity, value);
        } else if (getRefIdProp() != null) {
            getRefIdProp().setValue(dataEntity, value);
        }
    }

    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
    }

    /** The value handed to data transfer (API reads): the referenced object. */
    public Object getDTValueFast(DynamicObject dataEntity) {
        return getValueFast(dataEntity);
    }
}
