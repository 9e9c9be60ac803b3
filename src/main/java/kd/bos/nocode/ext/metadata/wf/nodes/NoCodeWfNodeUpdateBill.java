/*
 * Update-bill node settings, with the same two properties as the new-bill node: a target form id
 * readable through IHasFormId, and a list of field values that starts empty and, having no setter,
 * is filled through its getter.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.UpdateSettingItem;

/**
 * Writes field values into the bills of the target form.
 */
@DataEntityTypeAttribute(name = "UpdateBillTask")
public class NoCodeWfNodeUpdateBill extends NoCodeWfNode implements IHasFormId {

    /**
     * Null until set, and nothing here checks that it names an existing form.
     */
    private String targetFormId;
    private List<UpdateSettingItem> updateSettings = new ArrayList<>();

    @Override
    @SimplePropertyAttribute(name = "targetFormId")
    public String getTargetFormId() {
        return targetFormId;
    }

    public void setTargetFormId(String targetFormId) {
        this.targetFormId = targetFormId;
    }

    @CollectionPropertyAttribute(name = "updateSettings", collectionItemPropertyType = UpdateSettingItem.class)
    public List<UpdateSettingItem> getUpdateSettings() {
        return updateSettings;
    }
}
