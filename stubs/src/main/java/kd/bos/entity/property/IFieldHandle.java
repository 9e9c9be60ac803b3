// Stand-in for the host's IFieldHandle: a field property that the data model writes, fills with its default value and flags with features.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;

public interface IFieldHandle {

    void setFieldValue(IDataModel model, Object dataEntity, Object value);

    void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex);

    int getFeatures();

    void setFeatures(int features);

    /** The default value the property declares (null when it has none). */
    static Object getFieldDefaultValue2(IDataModel model, DynamicObject dataEntity, DefaultValueCalculator calculator,
                                        DynamicProperty property) {
        if (property instanceof DynamicSimpleProperty) {
            return ((DynamicSimpleProperty) property).getDefaultValue();
        }
        return null;
    }
}
