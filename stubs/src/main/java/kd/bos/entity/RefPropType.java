// Stand-in for the host's RefPropType: a form referenced by a bill (its id) and the properties read from it.
package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class RefPropType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final Set<String> props;

    public RefPropType(String id, Set<String> props) {
        this.id = id;
        this.props = new LinkedHashSet<>(props);
    }

    public String getId() {
        return id;
    }

    public Set<String> getProps() {
        return props;
    }
}
