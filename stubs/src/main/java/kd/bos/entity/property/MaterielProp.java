// Stand-in for the host's MaterielProp: a reference to a materiel (base data).
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
