// Stand-in for the host's LicenseServiceHelper: the licence check always answers that the user has no licence.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Always "no licence": nothing passes this check in the stand-in. */
    public static LicenseCheckResult checkUserInGroup(long userId, long groupId) {
        return new LicenseCheckResult(false);
    }
}
