// Stand-in for the host's AppMetaServiceHelper: an in-memory registry of app metadata by id.
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.devportal.AppMetadata;

public final class AppMetaServiceHelper {

    private static final Map<String, AppMetadata> APPS = new ConcurrentHashMap<>();

    private AppMetaServiceHelper() {
    }

    /** The saved app, or null. */
    public static AppMetadata loadAppMetadataById(String appId) {
        return appId == null ? null : APPS.get(appId);
    }

    /** Stores the app under its id; the result carries "success" (false without an id) and "message". */
    public static Map<String, Object> save(AppMetadata appMetadata) {
        Map<String, Object> result = new HashMap<>();
        if (appMetadata.getId() == null) {
            result.put("success", false);
            result.put("message", "app metadata without id");
            return result;
        }
        APPS.put(appMetadata.getId(), appMetadata);
        result.put("success", true);
        result.put("message", "");
        return result;
    }
}
