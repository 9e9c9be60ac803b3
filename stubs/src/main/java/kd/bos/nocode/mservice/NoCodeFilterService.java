// Stand-in for the host's NoCodeFilterService: turns designer filter rows (fieldName, compareType id, values) into QFilters or a REST filter text.
package kd.bos.nocode.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.nocode.utils.DateTimeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class NoCodeFilterService {

    /** Compare type id -> compare operator; "between"/"notbetween" take two values, "curuser"/"curorg" none. */
    private static final Map<String, String> OPERATORS = new HashMap<>();

    static {
        String[][] table = {
            {"001", "="}, {"102", "not like"}, {"201", "="}, {"202", "!="}, {"301", "in"}, {"302", "not in"},
            {"401", "between"}, {"402", "notbetween"}, {"501", "is null"}, {"502", "is not null"},
            {"601", ">"}, {"602", "<"}, {"603", "<="}, {"604", ">="}, {"701", "curuser="}, {"702", "curuser!="},
            {"801", ">"}, {"802", "<"}, {"803", "<="}, {"804", ">="}, {"1001", "="}, {"1002", "!="},
            {"1101", "="}, {"1102", "!="}, {"1201", "="}, {"1202", "!="}, {"1301", "="}, {"1401", "like"},
            {"1501", "in"}, {"1502", "not in"}, {"1701", "curorg="}, {"1702", "curorg!="}
        };
        for (String[] row : table) {
            OPERATORS.put(row[0], row[1]);
        }
    }

    /** One QFilter per filter row; rows whose compare type is unknown are skipped. */
    public QFilter[] getQFilters(String formId, List<Map<String, Object>> filterRows) {
        List<QFilter> filters = new ArrayList<>();
        for (Object[] c : conditions(formId, filterRows)) {
            String field = (String) c[0];
            String op = (String) c[1];
            List<Object> values = (List<Object>) c[2];
            if ("between".equals(op)) {
                filters.add(new QFilter(field, ">=", values.get(0)).and(field, "<=", values.get(1)));
            } else if ("notbetween".equals(op)) {
                filters.add(new QFilter(field, "<", values.get(0)).or(field, ">", values.get(1)));
            } else if ("in".equals(op) || "not in".equals(op)) {
                filters.add(new QFilter(field, op, values));
            } else {
                filters.add(new QFilter(field, op, values.isEmpty() ? null : values.get(0)));
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    /** The filter rows as REST filter text ("f = 'v' AND (f2 IN ('a','b'))"), or "" without rows. */
    public String getFilterString(String formId, List<Map<String, Object>> filterRows) {
        List<String> parts = new ArrayList<>();
        for (Object[] c : conditions(formId, filterRows)) {
            String field = (String) c[0];
            String op = (String) c[1];
            List<Object> values = (List<Object>) c[2];
            if ("between".equals(op)) {
                parts.add("(" + field + " >= " + quote(values.get(0)) + " AND " + field + " <= " + quote(values.get(1)) + ")");
            } else if ("notbetween".equals(op)) {
                parts.add("(" + field + " < " + quote(values.get(0)) + " OR " + field + " > " + quote(values.get(1)) + ")");
            } else if ("in".equals(op) || "not in".equals(op)) {
                List<String> quoted = new ArrayList<>();
                values.forEach(v -> quoted.add(quote(v)));
                parts.add("(" + field + " " + op.toUpperCase() + " (" + String.join(",", quoted) + "))");
            } else if (op.startsWith("is ")) {
                parts.add("(" + field + " " + op.toUpperCase() + ")");
            } else {
                parts.add("(" + field + " " + op.toUpperCase() + " " + quote(values.isEmpty() ? null : values.get(0)) + ")");
            }
        }
        return String.join(" AND ", parts);
    }

    /** field, operator, values of each usable row; current user/org operators are resolved here. */
    @SuppressWarnings("unchecked")
    private List<Object[]> conditions(String formId, List<Map<String, Object>> filterRows) {
        List<Object[]> result = new ArrayList<>();
        if (filterRows == null) {
            return result;
        }
        for (Map<String, Object> row : filterRows) {
            String field = (String) row.get("fieldName");
            String op = OPERATORS.get(String.valueOf(row.get("compareType")));
            if (field == null || op == null) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            for (Object v : rawValues(row.get("value"))) {
                Object fieldValue = v instanceof Map ? ((Map<String, Object>) v).get("fieldValue") : v;
                if (fieldValue != null && !fieldValue.toString().trim().isEmpty()) {
                    values.add(convert(formId, field, fieldValue));
                }
            }
            if (op.startsWith("curuser")) {
                values.clear();
                values.add(RequestContext.get().getCurrUserId());
                field = field + ".id";
                op = op.substring("curuser".length());
            } else if (op.startsWith("curorg")) {
                values.clear();
                values.add(UserServiceHelper.getUserMainOrgId(RequestContext.get().getCurrUserId()));
                field = field + ".id";
                op = op.substring("curorg".length());
            } else if (op.contains("like") && !values.isEmpty()) {
                values.set(0, "%" + values.get(0) + "%");
            } else if (op.endsWith("between")) {
                while (values.size() < 2) {
                    values.add(values.isEmpty() ? null : values.get(0));
                }
            }
            result.add(new Object[] {field, op, values});
        }
        return result;
    }

    private static Collection<?> rawValues(Object value) {
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            return JSON.parseArray((String) value);
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> one = new ArrayList<>();
        if (value != null) {
            one.add(value);
        }
        return one;
    }

    /** Converts a text value to the type of the form's property (dates, numbers); others stay text. */
    private static Object convert(String formId, String field, Object value) {
        if (!(value instanceof String) || field.contains(".") || formId == null) {
            return value;
        }
        IDataEntityProperty prop;
        try {
            prop = EntityMetadataCache.getDataEntityType(formId).findProperty(field);
        } catch (RuntimeException e) {
            return value;
        }
        Class<?> type = prop == null ? null : prop.getPropertyType();
        String text = ((String) value).trim();
        try {
            if (type != null && java.util.Date.class.isAssignableFrom(type)) {
                return DateTimeUtils.loopParse(text);
            } else if (type == Long.class || type == long.class) {
                return Long.valueOf(text);
            } else if (type == Integer.class || type == int.class) {
                return Integer.valueOf(text);
            } else if (type == java.math.BigDecimal.class) {
                return new java.math.BigDecimal(text);
            }
        } catch (RuntimeException e) {
            return value;
        }
        return value;
    }

    /**
     * A row test for REST filter text: conditions "field op value" (op = EQ NE NQ GT BT GE BQ LT LE LQ
     * = != <> > >= < <= IN, NOT IN, LIKE, NOT LIKE, IS NULL, IS NOT NULL; value quoted, bare, a
     * parenthesised list or empty) joined by AND/OR with parentheses. A path through an entry
     * collection matches when any of its rows matches. Blank text accepts every row.
     */
    public Predicate<DynamicObject> getPredicate(String formId, String filterText) {
        if (filterText == null || filterText.trim().isEmpty()) {
            return row -> true;
        }
        FilterParser parser = new FilterParser(formId, filterText);
        Predicate<DynamicObject> result = parser.or();
        if (parser.pos < parser.text.length()) {
            throw new IllegalArgumentException("Unexpected filter text at " + parser.pos + ": " + filterText);
        }
        return result;
    }

    private static boolean test(DynamicObject row, String field, String op, Object value) {
        int dot = field.indexOf('.');
        if (dot > 0 && !row.containsProperty(field)) {
            Object head = row.containsProperty(field.substring(0, dot)) ? row.get(field.substring(0, dot)) : null;
            if (head instanceof DynamicObjectCollection) {
                String rest = field.substring(dot + 1);
                for (DynamicObject entry : (DynamicObjectCollection) head) {
                    if (test(entry, rest, op, value)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return new QFilter(field, op, value).test(row);
    }

    private static final class FilterParser {
        private final String formId;
        private final String text;
        private int pos;

        FilterParser(String formId, String text) {
            this.formId = formId;
            this.text = text;
        }

        Predicate<DynamicObject> or() {
            Predicate<DynamicObject> left = and();
            while (keyword("OR")) {
                left = left.or(and());
            }
            return left;
        }

        Predicate<DynamicObject> and() {
            Predicate<DynamicObject> left = primary();
            while (keyword("AND")) {
                left = left.and(primary());
            }
            return left;
        }

        Predicate<DynamicObject> primary() {
            skip();
            if (peek() == '(') {
                pos++;
                Predicate<DynamicObject> inner = or();
                expect(')');
                return inner;
            }
            String field = word();
            String op = operator();
            Object value;
            if (op.startsWith("is ")) {
                value = null;
            } else if (op.endsWith("in")) {
                value = list(field);
            } else {
                value = single(field);
            }
            if (value == null && "=".equals(op)) {
                op = "is null";
            } else if (value == null && "!=".equals(op)) {
                op = "is not null";
            }
            final String cp = op;
            final Object v = value;
            return row -> test(row, field, cp, v);
        }

        private String operator() {
            skip();
            String symbol = symbol();
            if (!symbol.isEmpty()) {
                return "<>".equals(symbol) ? "!=" : symbol;
            }
            String w = word().toUpperCase();
            switch (w) {
                case "EQ":
                    return "=";
                case "NE":
                case "NQ":
                    return "!=";
                case "GT":
                case "BT":
                    return ">";
                case "GE":
                case "BQ":
                    return ">=";
                case "LT":
                    return "<";
                case "LE":
                case "LQ":
                    return "<=";
                case "IN":
                case "LIKE":
                    return w.toLowerCase();
                case "NOT":
                    return "not " + word().toLowerCase();
                case "IS":
                    return keyword("NOT") ? "is not " + word().toLowerCase() : "is " + word().toLowerCase();
                default:
                    throw new IllegalArgumentException("Unknown compare operator '" + w + "' in " + text);
            }
        }

        private List<Object> list(String field) {
            List<Object> values = new ArrayList<>();
            expect('(');
            skip();
            while (peek() != ')') {
                values.add(single(field));
                skip();
                if (peek() == ',') {
                    pos++;
                }
                skip();
            }
            pos++;
            return values;
        }

        private Object single(String field) {
            skip();
            char c = peek();
            if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (pos < text.length()) {
                    char ch = text.charAt(pos++);
                    if (ch == c) {
                        if (pos < text.length() && text.charAt(pos) == c) {
                            sb.append(c);
                            pos++;
                            continue;
                        }
                        break;
                    }
                    sb.append(ch);
                }
                return convert(formId, field, sb.toString());
            }
            if (c == ')' || c == ',' || c == 0) {
                return null;
            }
            String w = word();
            if ("null".equalsIgnoreCase(w) || "AND".equalsIgnoreCase(w) || "OR".equalsIgnoreCase(w)) {
                if (!"null".equalsIgnoreCase(w)) {
                    pos -= w.length();
                }
                return null;
            }
            return convert(formId, field, w);
        }

        private String word() {
            skip();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                && "()',=<>!\"".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            if (start == pos && peek() == '\'') {
                Object quoted = single("");
                return String.valueOf(quoted);
            }
            return text.substring(start, pos);
        }

        private String symbol() {
            int start = pos;
            while (pos < text.length() && "=<>!".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        private boolean keyword(String kw) {
            skip();
            int end = pos + kw.length();
            if (end <= text.length() && text.substring(pos, end).equalsIgnoreCase(kw)
                && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            skip();
            if (peek() != c) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + text);
            }
            pos++;
        }

        private char peek() {
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }

    private static String quote(Object value) {
        if (value == null) {
            return "''";
        }
        if (value instanceof java.util.Date) {
            value = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
