// Stand-in for the host's DeleteServiceHelper: removes rows from the in-memory business data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataStore;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Deletes the rows passing the filters; returns how many were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        return BusinessDataStore.delete(entityName, filters);
    }

    /** Deletes the rows with the given primary keys; returns how many were deleted. */
    public static int delete(DynamicObjectType type, Object[] pks) {
        return BusinessDataStore.deleteByPks(type.getName(), pks);
    }
}
