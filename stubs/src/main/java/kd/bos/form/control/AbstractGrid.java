// Stand-in for the host's AbstractGrid: the base of grid controls, carrying custom properties from the designer.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGrid extends Control {
    private final Map<String, Object> customProperties = new HashMap<>();

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }
}
