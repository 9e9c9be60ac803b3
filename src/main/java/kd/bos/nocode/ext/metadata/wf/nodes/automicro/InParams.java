/*
 * Holds the input parameter list of an automatic node; the list starts empty and, with no setter,
 * is filled through the list the getter returns, keeping insertion order.
 */
package kd.bos.nocode.ext.metadata.wf.nodes.automicro;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * The input parameters of an automatic node.
 */
@DataEntityTypeAttribute(name = "InParams")
public class InParams {

    private List<InParam> params = new ArrayList<>();

    @CollectionPropertyAttribute(name = "params", collectionItemPropertyType = InParam.class)
    public List<InParam> getParams() {
        return params;
    }
}
