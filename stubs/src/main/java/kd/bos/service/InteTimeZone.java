// Stand-in for the host's InteTimeZone: a time zone (the system one by default) used to parse and format dates.
package kd.bos.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {

    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(TimeZone.getDefault());
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Date parse(String text, SimpleDateFormat format) throws ParseException {
        format.setTimeZone(timeZone);
        return format.parse(text);
    }

    public String format(Date date, SimpleDateFormat format) {
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
