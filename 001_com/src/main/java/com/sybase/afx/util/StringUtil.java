/*
 * Static helpers that a caller can invoke on strings and characters without null checks of its
 * own. They cover null-tolerant comparisons and SQL-style LIKE matching, per-type text conversion,
 * UTF-8 and hex-encoded round trips, and comma-list parsing. The strict toString_ methods throw
 * NullPointerException on a null argument. Each toString_nullable method first maps null to the
 * text "null" and otherwise delegates to its strict counterpart. encode and decode share one byte
 * layout: encode writes it and decode reads it back, so the two must change together.
 */
package com.sybase.afx.util;

import com.sybase.afx.SystemException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class StringUtil {

	/**
	 * Every comparison here returns false when either operand is null, so equal and notEqual are
	 * both false for (null, "a"), and notEqual is not the negation of equal.
	 */
	public static boolean equal(String left, String right) {
		return (left != null && right != null) ? left.equals(right) : false;
	}

	public static boolean equal(Character left, Character right) {
		return (left != null && right != null) ? left.charValue() == right.charValue() : false;
	}

	public static boolean notEqual(String left, String right) {
		return (left != null && right != null) ? !left.equals(right) : false;
	}

	public static boolean notEqual(Character left, Character right) {
		return (left != null && right != null) ? left.charValue() != right.charValue() : false;
	}

	/**
	 * String ordering uses compareTo, which compares UTF-16 code units, so "Z" is less than "a"
	 * and there is no locale collation.
	 */
	public static boolean lessThan(String left, String right) {
		if (left != null && right != null) {
			if (left.compareTo(right) < 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean lessThan(Character left, Character right) {
		if (left != null && right != null) {
			if (left.charValue() < right.charValue()) {
				return true;
			}
		}

		return false;
	}

	public static boolean lessEqual(String left, String right) {
		if (left != null && right != null) {
			if (left.compareTo(right) <= 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean lessEqual(Character left, Character right) {
		if (left != null && right != null) {
			if (left.charValue() <= right.charValue()) {
				return true;
			}
		}

		return false;
	}

	public static boolean greaterThan(String left, String right) {
		if (left != null && right != null) {
			if (left.compareTo(right) > 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean greaterThan(Character left, Character right) {
		if (left != null && right != null) {
			if (left.charValue() > right.charValue()) {
				return true;
			}
		}

		return false;
	}

	public static boolean greaterEqual(String left, String right) {
		if (left != null && right != null) {
			if (left.compareTo(right) >= 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean greaterEqual(Character left, Character right) {
		if (left != null && right != null) {
			if (left.charValue() >= right.charValue()) {
				return true;
			}
		}

		return false;
	}
	
    /**
     * Builds an anchored regex from the LIKE pattern: "_" matches one character and "%" matches
     * any run. For example "a_c%" becomes "^a.c.*$", which matches "abcd" but not "ac".
     */
    public static boolean like(String value, String pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        int n = pattern.length();
        StringBuilder sb = new StringBuilder(n + 6);
        sb.append('^');
        for (int i = 0; i < n; ++i) {
            char c = pattern.charAt(i);
            // Regex metacharacters are escaped so that a pattern such as "1.5" matches only a
            // literal dot and does not act as a wildcard.
            if (REGEX_META.indexOf(c) != -1) {
                sb.append('\\');
                sb.append(c);
            } else if (c == '_') {
                sb.append('.');
            } else if (c == '%') {
                sb.append(".*");
            } else {
                sb.append(c);
            }
        }
        sb.append('$');
        String regex = sb.toString();
        return Pattern.matches(regex, value);
    }
    /**
     * Characters that take a backslash in like(), including the backslash itself.
     */
    private static final String REGEX_META = "([{\\^-$|]})?*+.";

    public static int charToInt(char c) {
        return (int)c;
    }

    public static char intToChar(int i) {
        return (char)i;
    }

	public static char getChar(Character c) {
		if (c != null) {
			return c.charValue();
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * A null or empty string yields the zero char rather than throwing; getNullableChar(String)
	 * yields null in the same cases.
	 */
	public static char getChar(String s) {
		return s != null && s.length() != 0 ? s.charAt(0) : (char)0;
	}

	public static Character getNullableChar(char c) {
		return new Character(c);
	}

	public static Character getNullableChar(String s) {  
		return s != null && s.length() != 0 ? new Character(s.charAt(0)) : null;
	}

	/**
	 * Unlike toString(Object) further down, a null argument becomes the four-letter text "null"
	 * here, not a null reference.
	 */
	public static String toString_object(Object x) {
		return x == null ? "null" : x.toString();
	}
	
	public static String toString_boolean(boolean x) {
		return String.valueOf(x);
	}

	public static String toString_string(String x) {
		if (x == null) {
			throw new NullPointerException();
		}

		return x;
	}

	public static String toString_binary(byte[] x) {
		if (x == null) {
			throw new NullPointerException();
		}

		return BinaryUtil.toStringBase16(x);
	}

	public static String toString_char(char x) {
		return StringCache.valueOf(x);
	}
	
	public static String toString_byte(byte x) {
		return StringCache.valueOf(x);
	}
	
	public static String toString_short(short x) {
		return StringCache.valueOf(x);
	}
	
	public static String toString_int(int x) {
		return StringCache.valueOf(x);
	}

	public static String toString_long(long x) {
		return StringCache.valueOf(x);
	}
	
    public static String toString_integer(BigInteger x) {
		if (x == null) {
			throw new NullPointerException();
		}
        return x.toString();
    }

    public static String toString_decimal(BigDecimal x) {
		if (x == null) {
			throw new NullPointerException();
		}
        return x.toPlainString();
    }

    /**
     * Drops a trailing ".0" so whole values print as integers: 3.0f gives "3" and 2.5f stays
     * "2.5". "1.0E10" does not end in ".0" and is left unchanged.
     */
    public static String toString_float(float x) {
        String s = String.valueOf(x);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    public static String toString_double(double x) {
        String s = String.valueOf(x);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }
	
	public static String toString_date(Date x) {
		if (x == null) {
			throw new NullPointerException();
		}
        return DateUtil.toString(x);
	}

	public static String toString_time(Time x) {
		if (x == null) {
			throw new NullPointerException();
		}
        return TimeUtil.toString(x);
	}

	public static String toString_dateTime(Timestamp x) {
		if (x == null) {
			throw new NullPointerException();
		}
        return DateTimeUtil.toString(x);
	}
	
	/**
	 * Each nullable variant maps null to "null" before unboxing, so the cast to a primitive never
	 * sees null.
	 */
	public static String toString_nullableBoolean(Boolean x) {
		return x == null ? "null" : toString_boolean((boolean)x);
	}

	public static String toString_nullableString(String x) {
		return x == null ? "null" : toString_string(x);
	}

	public static String toString_nullableBinary(byte[] x) {
		return x == null ? "null" : toString_binary(x);
	}

	public static String toString_nullableChar(Character x) {
		return x == null ? "null" : toString_char((char)x);
	}
	
	public static String toString_nullableByte(Byte x) {
		return x == null ? "null" : toString_byte((byte)x);
	}

	public static String toString_nullableShort(Short x) {
		return x == null ? "null" : toString_short((short)x);
	}

	public static String toString_nullableInt(Integer x) {
		return x == null ? "null" : toString_int((int)x);
	}

	public static String toString_nullableLong(Long x) {
		return x == null ? "null" : toString_long((long)x);
	}

	public static String toString_nullableInteger(BigInteger x) {
		return x == null ? "null" : toString_integer(x);
	}
	
	public static String toString_nullableDecimal(BigDecimal x) {
		return x == null ? "null" : toString_decimal(x);
	}

	public static String toString_nullableFloat(Float x) {
		return x == null ? "null" : toString_float((float)x);
	}

	public static String toString_nullableDouble(Double x) {
		return x == null ? "null" : toString_double((double)x);
	}
	
	public static String toString_nullableDate(Date x) {
		return x == null ? "null" : toString_date(x);
	}

	public static String toString_nullableTime(Time x) {
		return x == null ? "null" : toString_time(x);
	}
	
	public static String toString_nullableDateTime(Timestamp x) {
		return x == null ? "null" : toString_dateTime(x);
	}


	/**
	 * UTF-8 is a charset the Java platform must support, so the checked exception is wrapped in
	 * the unchecked SystemException rather than declared.
	 */
	public static String fromUTF8(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SystemException(ex);
		}
	}

	public static byte[] toUTF8(String string) {
		try {
			return string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SystemException(ex);
		}
	}

	public static boolean endsWith(String s, String x) {
		return s.endsWith(x);
	}

	public static int indexOf(String s, String x) {
		return s.indexOf(x);
	}

	public static int indexOf2(String s, String x, int p) {
		return s.indexOf(x, p);
	}

	/**
	 * The first pass sizes the builder exactly: for ["a","bc"] and "," that is 3 + 1 = 4. An empty
	 * list gives "", and a null element throws in the length loop.
	 */
	public static String join(List<String> strings, String separator) {
		int n = 0;
		for (String s : strings) {
			n += s.length();
		}
		if (strings.size() != 0) {
			n += separator.length() * (strings.size() - 1);
		}
		StringBuilder sb = new StringBuilder(n);
		boolean first = true;
		for (String s : strings) {
			if (first) {
				first = false;
			} else {
				sb.append(separator);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static int lastIndexOf(String s, String x) {
		return s.lastIndexOf(x);
	}

	public static int lastIndexOf2(String s, String x, int p) {
		return s.lastIndexOf(x, p);
	}

	public static String substring2(String s, int start, int end) {
		return s.substring(start, end);
	}

	public static boolean startsWith(String s, String x) {
		return s.startsWith(x);
	}

	public static boolean startsWith2(String s, String x, int start) {
		return s.startsWith(x, start);
	}

	public static String trim(String s) {
		return s.trim();
	}

	public static String toLowerCase(String s) {
		return s.toLowerCase();
	}

	public static String toUpperCase(String s) {
		return s.toUpperCase();
	}

	public static char getChar(int c) {
		return (char)c;
	}

	public static String toString(boolean x) {
		return String.valueOf(x);
	}

	public static String toString(char x) {
		return String.valueOf(x);
	}

	public static String toString(int x) {
		return String.valueOf(x);
	}

	public static String toString(long x) {
		return String.valueOf(x);
	}

	public static String toString(float x) {
		return String.valueOf(x);
	}

	public static String toString(double x) {
		return String.valueOf(x);
	}

	/**
	 * Returns a null reference for null, whereas toString_object returns "null".
	 */
	public static String toString(Object x) {
		return x == null ? null : x.toString();
	}

	public static char charAt(String s, int offset) {
		return s.charAt(offset);
	}

	public static String substring(String s, int offset) {
		return s.substring(offset);
	}

	/**
	 * The third argument is a length, not an end index: substring("hello", 1, 3) is "ell", while
	 * substring2("hello", 1, 3) is "el".
	 */
	public static String substring(String s, int offset, int length) {
		return s.substring(offset, offset + length);
	}

	/**
	 * Layout: marker 'E', four seed bytes (high byte first), a pad-count byte, then the UTF-8
	 * payload followed by pad filler bytes. The pad byte and payload bytes are offset by
	 * successive FastRandom values, and the whole array is emitted as base-16 text through
	 * BinaryUtil.
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}

		FastRandom random = new FastRandom();
		byte[] utf8 = StringUtil.toUTF8(value);
		int n = utf8.length;
		int pad = 0;
		// Padding makes 1 + n + pad a multiple of 4. For n = 5, pad is 2, giving 8, and the array
		// holds 6 + 5 + 2 = 13 bytes; pad is always 0 to 3.
		while ((1 + n + pad) % 4 != 0) {
			pad++;
		}

		int seed = random.nextInt();

		byte[] data = new byte[6 + n + pad];
		data[0] = (byte)'E'; // marker byte
		data[1] = (byte)((seed >>> 24) & 0xff);
		data[2] = (byte)((seed >>> 16) & 0xff);
		data[3] = (byte)((seed >>> 8) & 0xff);
		data[4] = (byte)(seed & 0xff);
		// The pad count is offset by the first value drawn after the seed, so decode must draw its
		// values in this same order.
		data[5] = (byte)(pad + random.nextInt());
		for (int i = 0; i < n + pad; i++) {
			if (i < n) {
				data[6 + i] = (byte)(utf8[i] + random.nextInt());
			} else {
				data[6 + i] = (byte)random.nextInt();
			}
		}
		return BinaryUtil.toStringBase16(data);
	}

	/**
	 * Rebuilds the value stream from a FastRandom seeded with bytes 1 to 4 and subtracts it in
	 * encode's order. The round trip holds only if that stream reproduces the values encode added
	 * after drawing its seed. Input shorter than 6 bytes, or a recovered pad above 3, raises
	 * IllegalArgumentException.
	 */
	public static String decode(String value) {
		if (value == null) {
			return null;
		}

		byte[] data = BinaryUtil.fromStringBase16(value);
		int n = data.length - 6;
		if (n < 0) {
			throw new IllegalArgumentException("data.length = " + data.length);
		}
		// Bytes are signed, so each shift is masked to discard sign extension: 0x9A is -102 as a
		// byte, and shifting it left 16 gives 0xFF9A0000, which the mask reduces to 0x009A0000.
		int seed = (((data[1] << 24) & 0xff000000) |
			((data[2] << 16) & 0x00ff0000) |
			((data[3] << 8) & 0x0000ff00) |
			(data[4] & 0x000000ff));
		FastRandom random = new FastRandom(seed);
		// Adding 256 and masking keeps the difference within 0 to 255 before the range check.
		int pad = (data[5] - random.nextInt() + 256) & 0xff;
		if (pad < 0 || pad > 3) {
			throw new IllegalArgumentException("pad = " + pad);
		}
		n -= pad;
		byte[] utf8 = new byte[n];
		for (int i = 0; i < n; i++) {
			utf8[i] = (byte)(data[i + 6] - random.nextInt());
		}
		return StringUtil.fromUTF8(utf8);
	}

	/**
	 * A random UUID with its hyphens removed, which leaves 32 hex characters.
	 */
	public static String guid32() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Each comma-separated piece is trimmed and compared exactly with v, which is not trimmed. An
	 * empty piece after a trailing comma is never tested, but a leading empty piece is: ",a"
	 * contains "" while "a," does not.
	 */
	public static boolean containsInCommaSeperated(String commaSeperatedList, String v) {
		int oldIndex = 0;
		int index = commaSeperatedList.indexOf(',');
		while (index != -1) {
			String value = commaSeperatedList.substring(oldIndex, index);
			if (value.trim().equals(v)) {
				return true;
			}
			oldIndex = index + 1;
			index = commaSeperatedList.indexOf(',', oldIndex);
		}

		if (oldIndex < commaSeperatedList.length()) {
			String value = commaSeperatedList.substring(oldIndex);
			if (value.trim().equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits on commas and trims each piece, keeping interior empty pieces: "a,,b" gives
	 * ["a","","b"]. A trailing comma adds nothing, so "a,b," gives ["a","b"], and "" gives an
	 * empty list.
	 */
	public static List<String> getCommaSeparatedList(String commaSeperatedList) {
		List<String> result = new ArrayList<String>();
		int oldIndex = 0;
		int index = commaSeperatedList.indexOf(',');
		while (index != -1) {
			String value = commaSeperatedList.substring(oldIndex, index);
			result.add(value.trim());
			oldIndex = index + 1;
			index = commaSeperatedList.indexOf(',', oldIndex);
		}

		if (oldIndex < commaSeperatedList.length()) {
			String value = commaSeperatedList.substring(oldIndex);
			result.add(value.trim());
		}
		return result;
	}

	public static String fromChars(List<Character> chars) {
		int n = chars.size();
		StringBuilder sb = new StringBuilder(n);
		for (Character c : chars) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Only the first character changes case, using the default locale: "fooBar" becomes "FooBar".
	 * An empty name is returned unchanged.
	 */
	public static String getUpperFirst(String name) {
		if (name.length() == 0) {
			return name;
		} else {
			return name.substring(0, 1).toUpperCase() + name.substring(1);
		}
	}		
}
