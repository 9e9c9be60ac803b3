// Stand-in for the host's IDateFormatSupport: a date field or property with a format type; formats date strings by it.
package kd.bos.nocode.metadata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.nocode.utils.DateTimeUtils;

public interface IDateFormatSupport {

    String getFormatType();

    /**
     * Each comma-separated date in value is parsed and written again in the pattern of
     * getFormatType(); a part that does not parse is kept as it is.
     */
    default String getFormattedValue(String value) {
        if (value == null || value.trim().isEmpty()) {
            return value;
        }
        SimpleDateFormat format = new SimpleDateFormat(DateTimeUtils.getFormatString(getFormatType()));
        List<String> parts = new ArrayList<>();
        for (String part : value.split(",")) {
            try {
                parts.add(format.format(DateTimeUtils.parseDate(part.trim())));
            } catch (RuntimeException e) {
                parts.add(part);
            }
        }
        return String.join(",", parts);
    }
}
