// Stand-in for the host's ObjectConverter: converts a value to a given simple type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;

public class ObjectConverter {
    private ObjectConverter() {
    }

    public static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String s = value instanceof ILocaleValue ? ((ILocaleValue) value).getLocaleValue() : value.toString();
        if (type == String.class) {
            return s;
        }
        if (type == BigDecimal.class) {
            return s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        }
        if (type == Long.class || type == long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(s.trim());
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(s.trim());
        }
        if (type == Boolean.class || type == boolean.class) {
            return "1".equals(s) || Boolean.parseBoolean(s);
        }
        if (type == java.sql.Date.class) {
            if (value instanceof Date) {
                return new java.sql.Date(((Date) value).getTime());
            }
            if (value instanceof Number) {
                return new java.sql.Date(((Number) value).longValue());
            }
            return java.sql.Date.valueOf(s.trim());
        }
        if (type == Date.class && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }
}
