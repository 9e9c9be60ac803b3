/*
 * Workflow node registered under the type name CustomJSONTask, extending the automatic
 * micro-service node with three serialized properties: the raw row data as a list of maps, a
 * target value and a preview. getCustomJsonRowList turns the raw maps into CustomJsonRow objects
 * ready for rendering with buildJsonString.
 */
package kd.bos.nocode.ext.metadata.wf.nodes;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.nocode.ext.metadata.wf.info.CustomJsonRow;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

@DataEntityTypeAttribute(
        name = "CustomJSONTask"
)
public class NoCodeWfNodeCustomJson extends NoCodeWfNodeAutoMicroSrv {

    public static final String PARAM_SOURCE_DATA = "sourceData";

    private List<Map<String, Object>> sourceData = new ArrayList<>(32);

    private String targetValue;

    private String preview;

    @SimplePropertyAttribute(name = PARAM_SOURCE_DATA)
    public List<Map<String, Object>> getSourceData() {
        return sourceData;
    }

    public void setSourceData(List<Map<String, Object>> sourceData) {
        this.sourceData = sourceData;
    }

    @SimplePropertyAttribute(name = "targetValue")
    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    @SimplePropertyAttribute(name = "preview")
    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public List<CustomJsonRow> getCustomJsonRowList(){
        // Null or empty source data yields a new empty list.
        if (CollectionUtils.isEmpty(sourceData)) {
            return new ArrayList<>(0);
        }
        // The maps are round-tripped through JSON so their keys bind to CustomJsonRow properties;
        // each call builds new row objects, so edits to them do not reach sourceData.
        String jsonString = SerializationUtils.toJsonString(sourceData);
        return SerializationUtils.fromJsonStringToList(jsonString, CustomJsonRow.class);
    }

}
