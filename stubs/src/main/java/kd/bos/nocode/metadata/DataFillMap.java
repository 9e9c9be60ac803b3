// Stand-in for the host's DataFillMap: one data-fill mapping of a reference field (copy a source field of the referenced bill into a target field).
package kd.bos.nocode.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "DataFillMap")
public class DataFillMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceField;
    private String targetField;

    @SimplePropertyAttribute(name = "SourceField")
    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    @SimplePropertyAttribute(name = "TargetField")
    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }
}
