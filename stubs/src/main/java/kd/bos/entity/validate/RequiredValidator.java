// Stand-in for the host's RequiredValidator: flags every data entity whose field value the comparator finds empty.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

/**
 * validate adds one Error message for each data entity whose value the comparator reports as
 * empty, with fieldName formatted into the loaded text.
 */
public class RequiredValidator extends SingleFieldValidator {

    public RequiredValidator(DynamicProperty vProperty, String fieldKey, String fieldName,
                             IValueComparator valueComparator) {
        this.vProperty = vProperty;
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
        this.valueComparetor = valueComparator;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (valueComparetor.compareValue(vProperty.getValue(dataEntity.getDataEntity()))) {
                addMessage(dataEntity, ResManager.loadKDString("“%s”不能为空", "RequiredValidator_0",
                        "bos-entity-core", fieldName), getErrorLevl());
            }
        }
    }
}
