/*
 * Formats a millisecond epoch timestamp with a caller-given SimpleDateFormat pattern, in the
 * default locale and time zone.
 */
package com.elvimex.icheck.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String formatDate(long timestamp, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date date = new Date(timestamp);
        return formatter.format(date);
    }
}
