// Stand-in for the host's OrgUnitServiceHelper: reads orgs and their parents from the bos_adminorg rows of the in-memory business store.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class OrgUnitServiceHelper {

    private static final String ORG = "bos_adminorg";

    private OrgUnitServiceHelper() {
    }

    /** "id" plus the requested properties of the org; empty when the org is unknown. */
    public static Map<String, Object> getOrgProperty(long orgId, List<String> propertyNames) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, ORG);
        if (org == null) {
            return result;
        }
        result.put("id", org.getPkValue());
        for (String name : propertyNames) {
            result.put(name, org.get(name));
        }
        return result;
    }

    /**
     * The direct superior of each org in the view: the "viewparent" of its "structure" row whose
     * "view.number" is viewNumber, else its "parent"; orgs without a superior are left out.
     */
    public static Map<Long, Long> getDirectSuperiorOrg(String viewNumber, List<Long> orgIds) {
        Map<Long, Long> result = new HashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, ORG);
            Long parent = org == null ? null : parentOf(org, viewNumber);
            if (parent != null) {
                result.put(orgId, parent);
            }
        }
        return result;
    }

    private static Long parentOf(DynamicObject org, String viewNumber) {
        Object parent = null;
        if (org.containsProperty("structure")) {
            for (DynamicObject row : org.getDynamicObjectCollection("structure")) {
                DynamicObject view = row.containsProperty("view") ? row.getDynamicObject("view") : null;
                if (view != null && viewNumber.equals(view.getString("number"))) {
                    parent = row.get("viewparent");
                    break;
                }
            }
        }
        if (parent == null && org.containsProperty("parent")) {
            parent = org.get("parent");
        }
        if (parent instanceof DynamicObject) {
            parent = ((DynamicObject) parent).getPkValue();
        }
        return parent == null ? null : Long.valueOf(parent.toString());
    }
}
