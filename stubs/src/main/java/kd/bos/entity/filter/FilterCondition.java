// Stand-in for the host's FilterCondition: a saved filter condition bean (held by reference fields).
package kd.bos.entity.filter;

import java.io.Serializable;

public class FilterCondition implements Serializable {
    private static final long serialVersionUID = 1L;
}
