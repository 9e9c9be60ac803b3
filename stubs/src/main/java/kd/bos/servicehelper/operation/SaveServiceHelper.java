// Stand-in for the host's SaveServiceHelper: saves rows (each simple property takes its save value) into the in-memory business data store and writes each header row into the H2 table of its type.
package kd.bos.servicehelper.operation;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /**
     * Stores every row (a row without a primary key gets a new one) and returns them. Each simple property first
     * takes its save value, worked out for an insert (a row not stored yet) or an update, with the current user
     * in the option's "currentUserId".
     */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("currentUserId", String.valueOf(RequestContext.get().getCurrUserId()));
        for (DynamicObject row : dataEntities) {
            RowOperateType op = BusinessDataStore.get(row.getDataEntityType().getName(), row.getPkValue()) == null
                ? RowOperateType.Insert : RowOperateType.Update;
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                if (p instanceof DynamicSimpleProperty && !((DynamicSimpleProperty) p).isPrimaryKey()) {
                    ((DynamicSimpleProperty) p).setValueFast(row, ((DynamicSimpleProperty) p).getSaveValue(row, option, op));
                }
            }
            BusinessDataStore.put(row);
            writeTable(row);
        }
        return dataEntities;
    }

    /**
     * Upserts the row into the table named by the type's alias, one column per simple property
     * with an alias; the table and missing columns are created first. Types without alias are skipped.
     */
    private static void writeTable(DynamicObject row) {
        DynamicObjectType type = row.getDynamicObjectType();
        String table = type.getAlias();
        ISimpleProperty pk = type.getPrimaryKey();
        if (table == null || table.trim().isEmpty() || type.isDbIgnore() || pk == null || isBlank(pk.getAlias())) {
            return;
        }
        DBRoute route = DBRoute.of(type.getDBRouteKey() == null ? "sys" : type.getDBRouteKey());
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        DB.execute(route, "CREATE TABLE IF NOT EXISTS " + table + " (" + pk.getAlias() + " "
            + sqlType(pk.getPropertyType()) + " PRIMARY KEY)");
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicSimpleProperty) || p.isDbIgnore() || isBlank(p.getAlias())) {
                continue;
            }
            DB.execute(route, "ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + p.getAlias() + " "
                + sqlType(p.getPropertyType()));
            columns.add(p.getAlias());
            values.add(dbValue(p.getValue(row)));
        }
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(table).append(" (")
            .append(String.join(",", columns)).append(") KEY (").append(pk.getAlias()).append(") VALUES (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(')');
        DB.execute(route, sql.toString(), values.toArray());
    }

    private static Object dbValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue) value).getLocaleValue();
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == Long.class || type == long.class) {
            return "BIGINT";
        } else if (type == Integer.class || type == int.class) {
            return "INT";
        } else if (type == BigDecimal.class) {
            return "DECIMAL(38,10)";
        } else if (type == Boolean.class || type == boolean.class) {
            return "BOOLEAN";
        } else if (type != null && Date.class.isAssignableFrom(type)) {
            return "TIMESTAMP";
        }
        return "VARCHAR(4000)";
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
