/*
 * Container for a node's participant list; the list starts empty and, because there is no setter,
 * is filled by adding to the reference the getter returns.
 */
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * The participants of an audit, user-input or notify node.
 */
@DataEntityTypeAttribute(name = "ParticipantInfo")
public class ParticipantInfo {

    private List<ParticipantItem> items = new ArrayList<>();

    @CollectionPropertyAttribute(name = "items", collectionItemPropertyType = ParticipantItem.class)
    public List<ParticipantItem> getItems() {
        return items;
    }
}
