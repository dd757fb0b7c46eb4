/*
 * Formats times with a new SimpleDateFormat on every call, using the default locale and time zone,
 * so no formatter instance is shared between calls.
 */
package com.elvimex.icheck.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 当前年月，如 "2017年3月"
     */
    public static String getYearMonthText() {
        return format(System.currentTimeMillis(), "yyyy年M月");
    }
}
