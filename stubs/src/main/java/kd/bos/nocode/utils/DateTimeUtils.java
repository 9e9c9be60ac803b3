// Stand-in for the host's DateTimeUtils: parses and formats no-code date strings and computes period ends.
package kd.bos.nocode.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public final class DateTimeUtils {

    private static final String[] PATTERNS = {
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyy"
    };

    private DateTimeUtils() {
    }

    public static Date getNow() {
        return new Date();
    }

    /** The pattern of a no-code format type: "1" date, "2" year-month, "3" year, anything else date-time. */
    public static String getFormatString(String formatType) {
        if ("1".equals(formatType)) {
            return "yyyy-MM-dd";
        } else if ("2".equals(formatType)) {
            return "yyyy-MM";
        } else if ("3".equals(formatType)) {
            return "yyyy";
        }
        return "yyyy-MM-dd HH:mm:ss";
    }

    /** True when the text carries a time of day. */
    public static boolean isLongDate(String dateStr) {
        return dateStr != null && dateStr.trim().contains(":");
    }

    /** Parses a date-time or a date; throws IllegalArgumentException otherwise. */
    public static Date parseDate(String dateStr) {
        return parse(dateStr, 3);
    }

    /** Tries every known pattern, from date-time down to year; the leading date counts, as with DateFormat.parse. */
    public static Date loopParse(String dateStr) {
        return parse(dateStr, PATTERNS.length);
    }

    /**
     * The last moment of the period the text names: a day ends at 23:59:59, a month on its last
     * day, a year on 31 December.
     */
    public static LocalDateTime getMaxLocalDateTime(Date date, String dateStr) {
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String text = dateStr == null ? "" : dateStr.trim();
        if (text.matches("\\d{4}")) {
            day = day.withDayOfYear(day.lengthOfYear());
        } else if (text.matches("\\d{4}-\\d{1,2}")) {
            day = day.withDayOfMonth(day.lengthOfMonth());
        }
        return LocalDateTime.of(day, LocalTime.of(23, 59, 59));
    }

    private static Date parse(String dateStr, int patternCount) {
        if (dateStr == null) {
            throw new IllegalArgumentException("date text is null");
        }
        String text = dateStr.trim();
        for (int i = 0; i < patternCount; i++) {
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            if (date != null) {
                return date;
            }
        }
        throw new IllegalArgumentException("unparsable date: " + dateStr);
    }
}
