// Stand-in for the host's NoCodeOrgServiceHelper: the root of the org tree, found among the bos_adminorg rows of the business store.
package kd.bos.nocode.utils;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public final class NoCodeOrgServiceHelper {

    private NoCodeOrgServiceHelper() {
    }

    /** The id of the first org without a superior in view "01"; 0 when there is no org. */
    public static long getRootOrgId() {
        DynamicObject root = getRoot();
        return root == null ? 0L : Long.parseLong(root.getPkValue().toString());
    }

    /** A like pattern for the long numbers below the root ("<root number>!%"). */
    public static String getRootNumberSuffixLike() {
        DynamicObject root = getRoot();
        return (root == null ? "" : root.getString("number")) + "!%";
    }

    private static DynamicObject getRoot() {
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_adminorg", "id", null)) {
            long id = Long.parseLong(org.getPkValue().toString());
            if (!OrgUnitServiceHelper.getDirectSuperiorOrg("01", Collections.singletonList(id)).containsKey(id)) {
                return org;
            }
        }
        return null;
    }
}
