// Stand-in for the host's PrivacyCenterUtils: in-memory privacy settings saying which entity fields are masked (per scene) or encrypted.
package kd.bos.dataentity.privacy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterUtils {
    private static final Map<String, Set<String>> DESENSITIZE_SCENES = new ConcurrentHashMap<>();
    private static final Set<String> ENCRYPTED = ConcurrentHashMap.newKeySet();

    private PrivacyCenterUtils() {
    }

    private static String key(IDataEntityProperty property) {
        String entity = property.getParent() == null ? "" : property.getParent().getName();
        return entity + "." + property.getName();
    }

    /** Registers a field ("entity.field") as masked in the given scene (e.g. "LIST"). */
    public static void setDesensitizeField(String entityField, String scene) {
        DESENSITIZE_SCENES.computeIfAbsent(entityField, k -> ConcurrentHashMap.newKeySet()).add(scene);
    }

    /** Registers a field ("entity.field") as encrypted. */
    public static void setEncryptField(String entityField) {
        ENCRYPTED.add(entityField);
    }

    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene) {
        Set<String> scenes = DESENSITIZE_SCENES.get(key(property));
        return scenes != null && scenes.contains(scene);
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return ENCRYPTED.contains(key(property));
    }
}
