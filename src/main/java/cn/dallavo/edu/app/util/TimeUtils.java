package cn.dallavo.edu.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats the API's ISO-8601 times, e.g. 2016-04-20T11:50:22+08:00, in the device's time zone.
 */
public class TimeUtils {

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The time with the given pattern, or yyyy-MM-dd (dateOnly) or yyyy-MM-dd HH:mm; an
     * unreadable time comes back as it is.
     */
    public static String format(String time, boolean dateOnly, String pattern) {
        Date date = parse(time);
        if (date == null) {
            return time;
        }
        if (pattern == null) {
            pattern = dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * "2016.04.20 - 2016.04.25".
     */
    public static String getDateSection(String begin, String end) {
        return format(begin, false, "yyyy.MM.dd") + " - " + format(end, false, "yyyy.MM.dd");
    }

    /**
     * Whole days from now until the time; 0 once it has passed or when it can't be read.
     */
    public static int getDateCount(String time) {
        Date date = parse(time);
        if (date == null) {
            return 0;
        }
        long ms = date.getTime() - System.currentTimeMillis();
        return ms > 0 ? (int) TimeUnit.MILLISECONDS.toDays(ms) : 0;
    }
}
