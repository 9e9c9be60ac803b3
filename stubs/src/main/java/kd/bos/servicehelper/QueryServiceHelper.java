// Stand-in for the host's QueryServiceHelper: queries the in-memory business data store with QFilters.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /** The first matching row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = BusinessDataStore.query(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !BusinessDataStore.query(entityName, filters, null, 1).isEmpty();
    }

    /** The primary keys of the matching rows, ordered by orderBy, at most top (negative: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : BusinessDataStore.query(entityName, filters, orderBy, top)) {
            pks.add(row.getPkValue());
        }
        return pks;
    }
}
