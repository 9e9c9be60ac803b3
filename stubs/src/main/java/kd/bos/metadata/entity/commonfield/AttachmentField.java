// Stand-in for the host's AttachmentField: the designer item of an attachment field; its rows (pkid, fbasedataid) live in their own table.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public class AttachmentField extends Field<MulBasedataProp> {
    private static final long serialVersionUID = 1L;

    private String tableName;

    /** Table of the attachment rows. */
    public String getTableName() {
        return tableName;
    }

    @Override
    public int getFieldDBType() {
        return java.sql.Types.BIGINT;
    }

    /** Registers the properties of an attachment row: its primary key and the referenced attachment (of bd_attachment) with its id. */
    protected void registerProperties(DynamicObjectType type) {
        DynamicSimpleProperty pk = new DynamicSimpleProperty("pkid", Long.class, 0L, true);
        pk.setAlias("fpkid");
        type.registerSimpleProperty(pk);
        BasedataProp attachment = new BasedataProp();
        attachment.setName("fbasedataid");
        attachment.setAlias("fbasedataid");
        attachment.setBaseEntityId("bd_attachment");
        attachment.setComplexType(EntityMetadataCache.getDataEntityType("bd_attachment"));
        type.addProperty(attachment);
        DynamicSimpleProperty attachmentId = type.registerSimpleProperty(attachment.createRefIDProp());
        attachment.setRefIdProp(attachmentId);
    }

    @Override
    protected MulBasedataProp createDynamicProperty() {
        DynamicObjectType type = new DynamicObjectType(getKey());
        type.setAlias(getTableName());
        registerProperties(type);
        return new AttachmentProp(getKey(), type);
    }
}
