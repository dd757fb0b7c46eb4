package com.elvimex.icheck.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String formatDate(long timestamp, String dateFormat) {
        SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(dateFormat);
        Date date = new Date(timestamp);
        String str = ISO8601DATEFORMAT.format(date);
        return str;
    }
}
