package kd.bos.nocode.ext.metadata.wf.info;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * One named parameter of an API call.
 */
@DataEntityTypeAttribute(name = "ParameterSetting")
public class ParameterSetting {
}
