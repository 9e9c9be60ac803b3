package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * One result of a calculate node.
 */
@DataEntityTypeAttribute(name = "CalcSettingItem")
public class CalcSettingItem {
}
