// Stand-in for the host's RefBillField: the designer item of a field referencing a record of another bill.
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.RefBillProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RefBillEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public class RefBillField extends Field<RefBillProp> {
    private static final long serialVersionUID = 1L;

    private String billEntityId;
    private String displayProp;
    private LocaleString emptyText;

    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public LocaleString getEmptyText() {
        return emptyText;
    }

    @Override
    protected RefBillProp createDynamicProperty() {
        return new RefBillProp();
    }

    @Override
    protected void setDynamicProperty(RefBillProp prop) {
        super.setDynamicProperty(prop);
        prop.setBillEntityId(getBillEntityId());
        prop.setDisplayProp(getDisplayProp());
        // the referenced bill's registered type, so that keys given to the model load its records
        String number = NcEntityTypeUtil.getRealBillEntityNumber(getBillEntityId());
        if (number != null && NcEntityTypeUtil.isFormExist(number)) {
            prop.setComplexType(EntityMetadataCache.getDataEntityType(number));
        }
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("refbilltype", getBillEntityId());
        return editor;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new RefBillEdit();
    }
}
