// Stand-in for the host's UserProp: a reference to a user (base data bos_user).
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
