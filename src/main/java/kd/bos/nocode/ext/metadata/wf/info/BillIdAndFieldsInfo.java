package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * A form and the fields of its bill that a node shows.
 */
@DataEntityTypeAttribute(name = "BillIdAndFieldsInfo")
public class BillIdAndFieldsInfo {
}
