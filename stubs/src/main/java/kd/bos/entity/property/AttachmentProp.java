// Stand-in for the host's AttachmentProp: an attachment field, one row per attachment record (base data bd_attachment).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mservice.svc.attach.IAttachmentProp;

public class AttachmentProp extends MulBasedataProp implements IAttachmentProp {
    private static final long serialVersionUID = 1L;

    public AttachmentProp() {
    }

    public AttachmentProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }
}
