// Stand-in for the host's EntityItemTypes: an in-memory registry of the entity item classes known to serialisation.
package kd.bos.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public final class EntityItemTypes {
    private static final Set<Class<?>> TYPES = new LinkedHashSet<>();

    private EntityItemTypes() {
    }

    public static synchronized void register(Class<?> type) {
        TYPES.add(type);
    }
}
