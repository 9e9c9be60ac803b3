// Stand-in for the host's FieldEdit: the server editor of a field; postBack writes the posted value into the model, getBindingValue reads it back, bindData sends it to the client when canRead() allows.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    protected IDataEntityProperty prop;
    protected IClientViewProxy clientViewProxy;
    private String entryControlKey;
    private boolean keyField;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
        this.prop = null;
    }

    public String getFieldKey() {
        return key;
    }

    public IDataEntityProperty getProperty() {
        if (prop == null && getModel() != null) {
            prop = getModel().getProperty(getFieldKey());
        }
        return prop;
    }

    public IDataModel getDataModel() {
        return getModel();
    }

    /** Key of the entry the field lies in, or null for a header field. */
    public String getEntryKey() {
        IDataEntityProperty property = getProperty();
        if (property != null && property.getParent() instanceof EntryType) {
            return property.getParent().getName();
        }
        return null;
    }

    public String getEntryControlKey() {
        return entryControlKey;
    }

    protected boolean canRead() {
        return true;
    }

    protected int getCurrentRowIndex() {
        String entryKey = getEntryKey();
        return entryKey == null ? 0 : getModel().getEntryCurrentRowIndex(entryKey);
    }

    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        getModel().setValue(getFieldKey(), value, rowIndex, parentRowIndex);
    }

    /** Sends the field's bound value to the client, unless the user may not read the field. */
    public void bindData(BindingContext bctx) {
        if (!canRead()) {
            return;
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put("key", getKey());
        param.put("v", getBindingValue(bctx));
        clientViewProxy.addAction("setFieldValue", param);
    }

    /** The field's value to show: read from the binding context's data entity, or from the model. */
    public Object getBindingValue(BindingContext bctx) {
        if (!canRead()) {
            return null;
        }
        getProperty(); // sets prop, which the editors read after this call
        if (bctx != null && bctx.getDataEntity() != null) {
            return bctx.getDataEntity().get(getFieldKey());
        }
        return getModel().getValue(getFieldKey(), bctx == null ? 0 : bctx.getRowIndex());
    }

    /** When a key field of an entry is filled on the entry's last row, adds count new rows after it. */
    protected void addNewLineIfKeyField(int count, int rowIndex) {
        String entryKey = getEntryKey();
        if (!keyField || entryKey == null) {
            return;
        }
        DynamicObjectCollection rows = getModel().getDataEntity().getDynamicObjectCollection(entryKey);
        if (rowIndex != rows.size() - 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            rows.addNew();
        }
    }
}
