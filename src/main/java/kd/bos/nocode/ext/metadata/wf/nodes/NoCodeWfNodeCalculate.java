/*
 * Calculate node settings: only a list of calculation items, which starts empty and, having no
 * setter, is filled through the list its getter returns.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.CalcSettingItem;

/**
 * Computes process variables from expressions.
 */
@DataEntityTypeAttribute(name = "CalculateTask")
public class NoCodeWfNodeCalculate extends NoCodeWfNode {

    private List<CalcSettingItem> calcSettings = new ArrayList<>();

    /**
     * Items keep the order in which they were added, since the list is an ArrayList.
     */
    @CollectionPropertyAttribute(name = "calcSettings", collectionItemPropertyType = CalcSettingItem.class)
    public List<CalcSettingItem> getCalcSettings() {
        return calcSettings;
    }
}
