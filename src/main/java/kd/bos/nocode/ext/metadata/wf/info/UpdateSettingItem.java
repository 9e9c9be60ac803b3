package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * One field value written by an update or new bill node.
 */
@DataEntityTypeAttribute(name = "UpdateSettingItem")
public class UpdateSettingItem {
}
