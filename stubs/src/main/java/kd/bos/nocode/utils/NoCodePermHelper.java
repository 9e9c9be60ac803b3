// Stand-in for the host's NoCodePermHelper: in-memory no-code permissions (function grants per user, hidden fields, data filters, published forms, share ids).
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class NoCodePermHelper {

    private static final Map<Long, Set<String>> FUNC_PERMS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> NO_VIEW_FIELDS = new ConcurrentHashMap<>();
    private static final Map<String, List<QFilter>> DATA_PERMS = new ConcurrentHashMap<>();
    private static final Set<String> PUBLISHED = ConcurrentHashMap.newKeySet();
    /** share id -> {appId, formId} */
    private static final Map<String, String[]> SHARES = new ConcurrentHashMap<>();

    private NoCodePermHelper() {
    }

    public static void grantFuncPerm(long userId, String formId, FuncPermItemEnum item) {
        FUNC_PERMS.computeIfAbsent(userId, u -> ConcurrentHashMap.newKeySet()).add(permKey(formId, item));
    }

    public static void setNoViewFields(String formId, Set<String> fieldKeys) {
        NO_VIEW_FIELDS.put(number(formId), new HashSet<>(fieldKeys));
    }

    public static void setDataPermFilters(String formId, List<QFilter> filters) {
        DATA_PERMS.put(number(formId), new ArrayList<>(filters));
    }

    public static void addShare(String shareId, String appId, String formId) {
        SHARES.put(shareId, new String[] {appId, formId});
    }

    /** Whether the current user holds the permission item on the form. */
    public static boolean checkFuncPerm(FuncPermItemEnum item, String formId) {
        Set<String> perms = FUNC_PERMS.get(RequestContext.get().getCurrUserId());
        return perms != null && perms.contains(permKey(formId, item));
    }

    public static boolean checkFuncPermInNoCode(FuncPermItemEnum item, String formNumber) {
        return checkFuncPerm(item, formNumber);
    }

    /** Throws KDBizException when the current user lacks the permission item on the form. */
    public static void verifyFuncPermPassTemp(FuncPermItemEnum item, String appId, String entityNumber) {
        if (!checkFuncPerm(item, entityNumber)) {
            throw new KDBizException("No " + item + " permission on " + entityNumber + " of app " + appId);
        }
    }

    /** A copy of the form's data permission filters (empty when none are set). */
    public static List<QFilter> getDataPermFilters(String formId) {
        return new ArrayList<>(DATA_PERMS.getOrDefault(number(formId), new ArrayList<>()));
    }

    /** Whether the record passes the form's data permission filters. */
    public static boolean checkDataPermInNoCode(String formNumber, Object pkId) {
        List<QFilter> filters = getDataPermFilters(formNumber);
        if (filters.isEmpty()) {
            return true;
        }
        filters.add(new QFilter("id", "=", pkId));
        return QueryServiceHelper.exists(number(formNumber), filters.toArray(new QFilter[0]));
    }

    /** A copy of the keys of the form's fields (and buttons) the current user may not view. */
    public static Set<String> getNoViewFieldPermSet(String formId) {
        return new HashSet<>(NO_VIEW_FIELDS.getOrDefault(number(formId), new HashSet<>()));
    }

    /** Whether the form of the app is published for shared access. */
    public static boolean checkPublishEnt(String appId, String formId) {
        return PUBLISHED.contains(appId + "#" + number(formId));
    }

    /** Whether shareId is a registered share (of this app and form when they are given). */
    public static boolean isShare(String appId, String formId, String shareId) {
        String[] share = shareId == null ? null : SHARES.get(shareId);
        if (share == null) {
            return false;
        }
        return (appId == null || appId.equals(share[0])) && (formId == null || number(formId).equals(number(share[1])));
    }

    private static String permKey(String formId, FuncPermItemEnum item) {
        return number(formId) + "#" + item;
    }

    private static String number(String formId) {
        return formId == null ? "" : NcEntityTypeUtil.getRealBillEntityNumber(formId);
    }
}
