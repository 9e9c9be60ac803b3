// Stand-in for the host's PermissionControlType: the permission settings bean a base data type carries.
package kd.bos.entity;

import java.io.Serializable;

public class PermissionControlType implements Serializable {
    private static final long serialVersionUID = 1L;
}
