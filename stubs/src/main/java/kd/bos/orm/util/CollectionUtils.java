// Stand-in for the host's CollectionUtils: emptiness tests of collections and maps (the kd.bos.orm.util one).
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
