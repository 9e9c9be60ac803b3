/*
 * Holds the parameter list of an API call; the list starts empty and, with no setter, is filled by
 * adding to the list the getter returns.
 */
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * The body of an API call: its parameters.
 */
@DataEntityTypeAttribute(name = "RequestBody")
public class RequestBody {

    private List<ParameterSetting> params = new ArrayList<>();

    @CollectionPropertyAttribute(name = "params", collectionItemPropertyType = ParameterSetting.class)
    public List<ParameterSetting> getParams() {
        return params;
    }
}
