// Stand-in for the host's NoCodeSoftDeleteService: soft-deletes forms whose app enables it, keeping the set of soft-deleted forms in memory.
package kd.bos.nocode.mservice;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.NcAppVersionUtil;

public class NoCodeSoftDeleteService {

    private static final Set<String> SOFT_DELETED = ConcurrentHashMap.newKeySet();

    /** True when the form's app has soft delete enabled; a form without app gives false. */
    public boolean isEnableByForm(String formId) {
        String appId;
        try {
            appId = FormMetaUtil.getAppIdByFormId(formId);
        } catch (RuntimeException e) {
            return false;
        }
        return NcAppVersionUtil.isEnableSoftDeleteByApp(appId);
    }

    /** Marks the form as soft-deleted; returns null (no error). */
    public String softDelete(String formId) {
        SOFT_DELETED.add(formId);
        return null;
    }

    public static boolean isSoftDeleted(String formId) {
        return formId != null && SOFT_DELETED.contains(formId);
    }
}
