// Stand-in for the host's UnitProp: a reference to a unit of measure; the materiel field it belongs to is taken but not kept, as nothing here reads it.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public void setMaterielField(String materielField) {
    }
}
