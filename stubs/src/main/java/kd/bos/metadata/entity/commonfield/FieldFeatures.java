// Stand-in for the host's FieldFeatures: the feature flags of a field (a bit set copied onto its runtime property).
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;

public class FieldFeatures implements Serializable {
    private static final long serialVersionUID = 1L;

    private int value;

    public int getValue() {
        return value;
    }
}
