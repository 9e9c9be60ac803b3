// Stand-in for the host's UnitProp: a reference to a unit of measure, tied to the materiel field it belongs to.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    private String materielField;

    public String getMaterielField() {
        return materielField;
    }

    public void setMaterielField(String materielField) {
        this.materielField = materielField;
    }
}
