package com.bririvan.eshop.core.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time formatting (Blankj AndroidUtilCode form plus the app's short date formats). */
public final class TimeUtils {

    public static String millis2String(long millis) {
        return millis2String(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** Date only, e.g. a birthday. */
    public static String millis2StringSimple(long millis) {
        return millis2String(millis, "yyyy-MM-dd");
    }

    /** Date and minutes, e.g. an account ledger entry. */
    public static String millis2StringSimple2(long millis) {
        return millis2String(millis, "yyyy-MM-dd HH:mm");
    }

    /** Month and day, e.g. the day goods went on sale. */
    public static String millis2StringVerySimple(long millis) {
        return millis2String(millis, "MM-dd");
    }

    /** 刚刚 / n秒前 / n分钟前 / 今天 HH:mm / 昨天 HH:mm / yyyy-MM-dd. */
    public static String getFriendlyTimeSpanByNow(long millis) {
        long now = System.currentTimeMillis();
        long span = now - millis;
        // A time in the future gets the plain date.
        if (span < 0) return millis2String(millis, "yyyy-MM-dd");
        if (span < 1000) return "刚刚";
        // Division rounds down: a span of 125000 ms gives 2分钟前.
        if (span < 60000) return span / 1000 + "秒前";
        if (span < 3600000) return span / 60000 + "分钟前";
        // Midnight at the start of today, in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        if (millis >= today) return millis2String(millis, "今天 HH:mm");
        // Yesterday means up to 86400000 ms before today's midnight.
        if (millis >= today - 86400000) return millis2String(millis, "昨天 HH:mm");
        return millis2String(millis, "yyyy-MM-dd");
    }

    private static String millis2String(long millis, String pattern) {
        // A new format on every call, so calls from different threads never share a
        // SimpleDateFormat.
        return millis2String(millis, new SimpleDateFormat(pattern, Locale.getDefault()));
    }
}
