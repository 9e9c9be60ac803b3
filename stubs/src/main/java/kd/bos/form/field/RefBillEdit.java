// Stand-in for the host's RefBillEdit: the server editor of a field referencing a record of another bill.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RefBillEdit extends FieldEdit {
    private static final int LOOKUP_TOP = 50;

    protected String getBillEntityId() {
        return ((RefBillProp) getProperty()).getBillEntityId();
    }

    protected String getBillEntityNumber() {
        return getBillEntityId();
    }

    protected String getDisplayProperty() {
        return ((RefBillProp) getProperty()).getDisplayProp();
    }

    protected BillEntityType getMainEntityType() {
        return (BillEntityType) EntityMetadataCache.getDataEntityType(getBillEntityNumber());
    }

    /** The display name of the field, used in messages about it. */
    public String getItemTypeName() {
        IDataEntityProperty property = getProperty();
        if (property != null && property.getDisplayName() != null) {
            return property.getDisplayName().getLocaleValue();
        }
        return key;
    }

    protected void checkNullException() {
        if (getBillEntityId() == null || getBillEntityId().trim().isEmpty()) {
            throw new KDBizException(getItemTypeName());
        }
    }

    /** Look-up list: the primary key and display property of up to 50 records of the referenced bill. */
    protected Map<String, Object> getLookUpData(List<Object> args, BillEntityType dt) {
        String pk = dt.getPrimaryKey().getName();
        String display = getDisplayProperty();
        String fields = display == null || display.isEmpty() ? pk : pk + "," + display;
        List<Object> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(dt.getName(), fields, null, null, LOOKUP_TOP)) {
            List<Object> row = new ArrayList<>();
            for (String f : fields.split(",")) {
                row.add(obj.get(f));
            }
            rows.add(row);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("k", key);
        data.put("data", rows);
        data.put("args", args);
        return data;
    }

    /** Client call: the look-up list of the referenced bill for the search arguments, sent to the control. */
    public void getLookUpList(List<Object> args) {
        checkNullException();
        BillEntityType dt = getMainEntityType();
        Map<String, Object> data = dt == null ? new HashMap<>() : getLookUpData(args, dt);
        data.put("r", getCurrentRowIndex());
        clientViewProxy.invokeControlMethod(getEntryKey() == null ? key : getEntryKey(), "setLookUpListValue", data);
    }

    /** Sets the field on the given row to the referenced record with this primary key, if it passes the filters. */
    protected void setItemValueByID(Object pk, int rowIndex, List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter(getMainEntityType().getPrimaryKey().getName(), "=", pk));
        DynamicObject[] found = BusinessDataServiceHelper.load(getMainEntityType().getName(),
                getMainEntityType().getPrimaryKey().getName(), all.toArray(new QFilter[0]), null, 1);
        getModel().setValue(getFieldKey(), found.length == 0 ? null : pk, rowIndex);
    }
}
