/*
 * Converts between java.sql.Time and text, and extracts the hour, minute and second of a time.
 * Every Time built here is pinned to 1970-01-01 on a Calendar in the default time zone.
 * Comparisons look only at the hour, minute and second of day. now() returns a test override
 * whenever setMockNow has stored one.
 */
package com.sybase.afx.util;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class TimeUtil {

	/**
	 * Milliseconds are forced to 0 so that equal inputs produce identical instants.
	 */
	public static Time getTime(int hour, int minute, int second) {
		Calendar cal = GregorianCalendar.getInstance();

        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);            
		Time result = new Time(cal.getTimeInMillis());

		return result;
	}

	/**
	 * An all-numeric string is taken as epoch milliseconds. Otherwise fixed positions are parsed:
	 * hour at 0, minute at 3, second at 6, as in "13:45:30".
	 */
	public static Time getTime(String s) {
		if(DateUtil.checkIsNumeric(s))
		{
			return new Time(Long.parseLong(s));
		}
		
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MILLISECOND, 0);

		int hour = DateTimeUtil.getInt(s, 0);
		int min = DateTimeUtil.getInt(s, 3);
		int sec = DateTimeUtil.getInt(s, 6);
		int milli = 0;
		// A fraction is read only when position 8 holds '.', as in "13:45:30.250".
		if (s.length() > 8 && s.charAt(8) == '.') {
			milli = (int)DateTimeUtil.getMillis(s, 9);
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, milli);

		// optional time zone suffix
		int firstNLS = s.indexOf('+');
		int secondNLS = s.lastIndexOf('-');
		// The zone suffix starts at the first '+' or, failing that, the last '-'. It is applied to
		// the calendar before the instant is read.
		if (firstNLS != -1 || secondNLS != -1) {
			String timeZone = null;
			if (firstNLS != -1) {
				timeZone = s.substring(firstNLS);
			} else if (secondNLS != -1) {
				timeZone = s.substring(secondNLS);
			}
			TimeZone tz = null;
			if (timeZone != null) {
				tz = DateTimeUtil.getTimeZone(timeZone);
				cal.setTimeZone(tz);
			}
		}
		return new Time(cal.getTimeInMillis());
	}

	public static Time getNullableTime(String s) {
		return s == null ? null : getTime(s);
	}

	/**
	 * Test override for now(); volatile so that a value set on one thread is seen by others.
	 */
	private static volatile Time _mockNow;

	public static void setMockNow(Time now) {
		_mockNow = now;
	}

	public static Time now() {
		// Reading the field once means a concurrent reset between the null check and the return
		// cannot yield null.
		Time mockNow = _mockNow;
		return mockNow != null ? mockNow : new Time(System.currentTimeMillis());
	}

	public static int hour(Time time) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(time.getTime());
		return cal.get(Calendar.HOUR_OF_DAY);		
	}

	public static int minute(Time time) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(time.getTime());
		return cal.get(Calendar.MINUTE);		
	}

	public static int second(Time time) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(time.getTime());
		return cal.get(Calendar.SECOND);		
	}

	/**
	 * Compares only the hour, minute and second in the default zone, ignoring date and
	 * milliseconds; a null operand gives false for both equal and notEqual.
	 */
	public static boolean equal(Time left, Time right) {
		if (left != null && right != null) {
			return second(left) == second(right) &&
				minute(left) == minute(right) &&
				hour(left) == hour(right);
		} else {
			return false;
		}
	}

	public static boolean notEqual(Time left, Time right) {
		if (left != null && right != null) {
			return second(left) != second(right) ||
				minute(left) != minute(right) ||
				hour(left) != hour(right);
		} else {
			return false;
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance goes through the
	 * synchronized block below.
	 */
	private final static SimpleDateFormat _formatter = new SimpleDateFormat("HH:mm:ss.SSS");

	public static String toString(Time x) {
		if(x==null)return null;
		synchronized (_formatter) {
			return _formatter.format(x);
		}
	}
}
