// Stand-in for the host's AnalysisField: one analysable field of an entity (the field, up to two referenced props, the referenced entity).
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class AnalysisField {
    private final MainEntityType mainType;
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty refProp1;
    private final IDataEntityProperty refProp2;
    private final String refEntityId;

    public AnalysisField(MainEntityType mainType, IDataEntityProperty fieldProp, IDataEntityProperty refProp1,
                         IDataEntityProperty refProp2, String refEntityId) {
        this.mainType = mainType;
        this.fieldProp = fieldProp;
        this.refProp1 = refProp1;
        this.refProp2 = refProp2;
        this.refEntityId = refEntityId;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    public IDataEntityProperty getRefProp2() {
        return refProp2;
    }

    public String getRefEntityId() {
        return refEntityId;
    }
}
