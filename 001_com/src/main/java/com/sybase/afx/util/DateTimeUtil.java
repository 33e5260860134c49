package com.sybase.afx.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date-times as text "yyyy-MM-dd HH:mm:ss" with optional fraction of a second, in the local time
 * zone. Parsing also takes 'T' between date and time, a zone suffix ("Z", "+hh:mm" or "-hh:mm"),
 * and text of digits only as milliseconds since the epoch.
 */
public abstract class DateTimeUtil {

    public static Timestamp getDateTime(String s) {
        // Checked first, so text of digits only is always read as milliseconds: "0" is the epoch.
        if (DateUtil.checkIsNumeric(s)) {
            return new Timestamp(Long.parseLong(s));
        }
        // Read only when the text is longer than 10; shorter text fails the length check below
        // anyway.
        char separator = s.length() > 10 ? s.charAt(10) : 0;
        // Only the separators are checked here. A non-digit in a field makes parseInt throw
        // NumberFormatException.
        if (s.length() < 19 || s.charAt(4) != '-' || s.charAt(7) != '-' || (separator != ' ' && separator != 'T')
                || s.charAt(13) != ':' || s.charAt(16) != ':') {
            throw new IllegalArgumentException("invalid date-time text: " + s);
        }
        Calendar cal = Calendar.getInstance();
        // Cleared so the milliseconds of the current time do not leak into the result.
        cal.clear();
        cal.set(Integer.parseInt(s.substring(0, 4)), getInt(s, 5) - 1, getInt(s, 8), getInt(s, 11),
                getInt(s, 14), getInt(s, 17));
        int p = 19;
        int nanos = 0;
        if (p < s.length() && s.charAt(p) == '.') {
            int digits = 0;
            // Digits after the ninth are read past but dropped. ".5" gives 500000000 nanos.
            for (p++; p < s.length() && Character.isDigit(s.charAt(p)); p++, digits++) {
                if (digits < 9) {
                    nanos = nanos * 10 + (s.charAt(p) - '0');
                }
            }
            for (; digits < 9; digits++) {
                nanos *= 10;
            }
        }
        if (p < s.length()) {
            // Any text left after the fraction must be a zone, or getTimeZone throws.
            String zone = s.substring(p);
            // The fields set above are read in this zone, since the time is computed only at
            // getTimeInMillis. "+05:30" becomes GMT+05:30.
            cal.setTimeZone(zone.equals("Z") ? TimeZone.getTimeZone("UTC") : getTimeZone(zone));
        }
        Timestamp result = new Timestamp(cal.getTimeInMillis());
        // Replaces the milliseconds with the full fraction; the calendar gave 0 milliseconds.
        result.setNanos(nanos);
        return result;
    }

    public static Timestamp getNullableDateTime(String s) {
        return s == null ? null : getDateTime(s);
    }

    /**
     * month is 1 for January.
     */
    public static Timestamp getDateTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return new Timestamp(cal.getTimeInMillis());
    }

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Now, shifted so that the local fields of the result show the time in UTC.
     */
    public static Timestamp currentUTCTime() {
        long now = System.currentTimeMillis();
        // With a local offset of +2 hours, two hours are subtracted.
        return new Timestamp(now - TimeZone.getDefault().getOffset(now));
    }

    /**
     * 19 chars when the milliseconds are 0, else a fraction of up to 3 digits without trailing
     * zeros.
     */
    public static String toString(Timestamp x) {
        if (x == null) {
            return null;
        }
        // A new formatter on each call, because a shared SimpleDateFormat must not be used by two
        // threads at once.
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(x);
        // Nanos below a millisecond are dropped.
        int millis = x.getNanos() / 1000000;
        if (millis == 0) {
            return s;
        }
        // Adding 1000 pads to three digits: 50 ms gives "1050", then "050", then "05" once the
        // trailing zero is removed.
        String fraction = String.valueOf(1000 + millis).substring(1);
        while (fraction.endsWith("0")) {
            fraction = fraction.substring(0, fraction.length() - 1);
        }
        return s + "." + fraction;
    }

    /**
     * The two digits at offset.
     */
    public static int getInt(String s, int offset) {
        // Throws when fewer than two chars follow offset or they are not digits.
        return Integer.parseInt(s.substring(offset, offset + 2));
    }

    /**
     * The fraction of a second whose digits start at offset, in milliseconds: "5" is 500, "1234"
     * is 123.
     */
    public static long getMillis(String s, int offset) {
        long millis = 0;
        int digits = 0;
        for (int p = offset; p < s.length() && Character.isDigit(s.charAt(p)) && digits < 3; p++, digits++) {
            millis = millis * 10 + (s.charAt(p) - '0');
        }
        for (; digits < 3; digits++) {
            millis *= 10;
        }
        return millis;
    }

    /**
     * The zone of an offset "+hh:mm" or "-hh:mm".
     */
    public static TimeZone getTimeZone(String offset) {
        TimeZone tz = TimeZone.getTimeZone("GMT" + offset);
        // a text that is not an offset gives plain GMT
        if (tz.getID().equals("GMT")) {
            throw new IllegalArgumentException("invalid time zone offset: " + offset);
        }
        return tz;
    }
}
