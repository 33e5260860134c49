package com.sybase.afx.util;

import java.sql.Date;
import java.util.Calendar;

/**
 * Dates as text "yyyy-MM-dd" in the local time zone; text of digits only is milliseconds since
 * the epoch.
 */
public abstract class DateUtil {

    public static Date getDate(String s) {
        if (checkIsNumeric(s)) {
            // "-1" is one millisecond before the epoch.
            return new Date(Long.parseLong(s));
        }
        // Any other text that is not "yyyy-MM-dd" makes Date.valueOf throw
        // IllegalArgumentException.
        return Date.valueOf(s);
    }

    public static Date getNullableDate(String s) {
        return s == null ? null : getDate(s);
    }

    /**
     * month is 1 for January.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return new Date(cal.getTimeInMillis());
    }

    /**
     * Today at midnight.
     */
    public static Date now() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0; getDate expects 1 for January.
        return getDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
    }

    public static String toString(Date x) {
        return x == null ? null : x.toString();
    }

    /**
     * True for an optional minus sign followed by one or more digits.
     */
    public static boolean checkIsNumeric(String s) {
        int n = s.length();
        // The n > 1 test makes a lone "-" return false, and an empty text returns false at the
        // next check.
        int i = (n > 1 && s.charAt(0) == '-') ? 1 : 0;
        if (i == n) {
            return false;
        }
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
