// Stand-in for the host's MainOrgProp: the bill's main organisation, a base data reference.
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
