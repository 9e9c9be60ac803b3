// Stand-in for the host's CreaterProp: the bill's creator, a user reference.
package kd.bos.entity.property;

public class CreaterProp extends UserProp {
    private static final long serialVersionUID = 1L;
}
