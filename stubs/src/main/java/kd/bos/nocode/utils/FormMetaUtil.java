// Stand-in for the host's FormMetaUtil: finds the app of a form from its registered runtime entity type.
package kd.bos.nocode.utils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.nocode.restapi.common.exception.RestApiException;

public final class FormMetaUtil {

    private FormMetaUtil() {
    }

    /** The app id of the form; throws RestApiException when the form or its app is unknown. */
    public static String getAppIdByFormId(String formId) {
        String appId = getAppIdByFormNumber(NcEntityTypeUtil.getRealBillEntityNumber(formId));
        if (appId == null || appId.isEmpty()) {
            throw new RestApiException("No app found for form " + formId);
        }
        return appId;
    }

    /** The app id of the form with this number, or null when the form is unknown. */
    public static String getAppIdByFormNumber(String formNumber) {
        try {
            MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
            return type.getAppId();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
