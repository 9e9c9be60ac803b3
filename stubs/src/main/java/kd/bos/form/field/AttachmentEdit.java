// Stand-in for the host's AttachmentEdit: the server editor of an attachment field; rename changes the name of one stored attachment.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class AttachmentEdit extends FieldEdit {
    private String tableName;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** Renames the attachment with the given uid among the rows of this field on the current row. */
    public void rename(String uid, String name) {
        Object value = getModel().getValue(getFieldKey(), getCurrentRowIndex());
        if (!(value instanceof DynamicObjectCollection)) {
            return;
        }
        for (DynamicObject row : (DynamicObjectCollection) value) {
            DynamicObject attachment = row.getDynamicObject("fbasedataid");
            if (attachment != null && uid != null && uid.equals(attachment.getString("uid"))) {
                attachment.set("name", name);
            }
        }
    }
}
