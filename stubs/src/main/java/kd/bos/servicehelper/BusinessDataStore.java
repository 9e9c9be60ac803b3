// Stand-in for the host's business data storage (BusinessDataStore): not a host type but the stand-in's own in-memory store behind the service helpers, saved DynamicObjects by entity name, queried with QFilters.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.orm.query.QFilter;

public final class BusinessDataStore {

    private static final Map<String, Map<Object, DynamicObject>> ROWS = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000L);

    private BusinessDataStore() {
    }

    /** A new primary key for a row saved without one. */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Stores each row under its entity name and primary key, giving a key to rows that lack one. */
    public static synchronized void put(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        Object pk = row.getPkValue();
        if (isEmptyPk(pk)) {
            ISimpleProperty pkProp = row.getDynamicObjectType().getPrimaryKey();
            pk = pkProp != null && pkProp.getPropertyType() == String.class ? String.valueOf(newId()) : (Object) newId();
            row.setPkValue(pk);
        }
        ROWS.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(keyOf(pk), row);
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        Map<Object, DynamicObject> rows = ROWS.get(entity);
        return rows == null || pk == null ? null : rows.get(keyOf(pk));
    }

    /** The rows of the entity that pass every non-null filter, ordered by orderBy ("f1 desc,f2"), at most top (top < 0: all). */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
        Map<Object, DynamicObject> rows = ROWS.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows.values()) {
            if (matches(row, filters)) {
                result.add(row);
            }
        }
        Comparator<DynamicObject> order = comparator(orderBy);
        if (order != null) {
            result.sort(order);
        }
        if (top >= 0 && result.size() > top) {
            return new ArrayList<>(result.subList(0, top));
        }
        return result;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, filters, null, -1);
        Map<Object, DynamicObject> all = ROWS.get(entity);
        for (DynamicObject row : rows) {
            all.remove(keyOf(row.getPkValue()));
        }
        return rows.size();
    }

    public static synchronized int deleteByPks(String entity, Object[] pks) {
        Map<Object, DynamicObject> all = ROWS.get(entity);
        int count = 0;
        if (all != null) {
            for (Object pk : pks) {
                if (pk != null && all.remove(keyOf(pk)) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        return Arrays.stream(filters).filter(Objects::nonNull).allMatch(f -> f.test(row));
    }

    /** Numbers and numeric texts share one key, so "12" finds the row saved with 12L. */
    private static Object keyOf(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String text = String.valueOf(pk).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)
            || (pk instanceof String && ((String) pk).trim().isEmpty());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<Comparable> natural = Comparator.nullsFirst(Comparator.naturalOrder());
            Comparator<DynamicObject> one = Comparator.comparing(row -> comparable(row, field), natural);
            if (desc) {
                one = one.reversed();
            }
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    private static Comparable<?> comparable(DynamicObject row, String field) {
        Object value = row.getDynamicObjectType().findProperty(field.split("\\.")[0]) == null ? null : row.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof Comparable) {
            return (Comparable<?>) value;
        }
        return value.toString();
    }
}
