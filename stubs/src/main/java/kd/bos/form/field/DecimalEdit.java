// Stand-in for the host's DecimalEdit: the server editor of a decimal field; a posted value outside the field's range brings an error notification with the property's scope message.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DecimalProp;

public class DecimalEdit extends FieldEdit {

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        IDataEntityProperty property = getProperty();
        if (property instanceof DecimalProp && !((DecimalProp) property).checkScope(value) && view != null) {
            view.showErrorNotification(((DecimalProp) property).getDataScopeMessage(value));
        }
        super.postBack(value, rowIndex, parentRowIndex);
    }
}
