// Stand-in for the host's RefPropType: a form referenced by a bill, named by its id.
package kd.bos.entity;

import java.io.Serializable;
import java.util.Set;

public class RefPropType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;

    public RefPropType(String id, Set<String> props) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
