// Stand-in for the host's NcAppVersionUtil: app-level switches read from the app's bos_devportal_bizapp row in the business store.
package kd.bos.nocode.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class NcAppVersionUtil {

    private NcAppVersionUtil() {
    }

    /** The "enablesoftdelete" flag of the app's row; false when the app or the flag is missing. */
    public static boolean isEnableSoftDeleteByApp(String bizappId) {
        if (bizappId == null) {
            return false;
        }
        DynamicObject app = BusinessDataServiceHelper.loadSingle(bizappId, "bos_devportal_bizapp");
        return app != null && app.containsProperty("enablesoftdelete") && app.getBoolean("enablesoftdelete");
    }
}
