// Stand-in for the host's AnalysisField: one analysable field of an entity (the field and its first referenced prop).
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class AnalysisField {
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty refProp1;

    public AnalysisField(MainEntityType mainType, IDataEntityProperty fieldProp, IDataEntityProperty refProp1,
                         IDataEntityProperty refProp2, String refEntityId) {
        this.fieldProp = fieldProp;
        this.refProp1 = refProp1;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }
}
