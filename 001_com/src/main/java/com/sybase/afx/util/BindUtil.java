package com.sybase.afx.util;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for converting values to and from JSON format
 */
public abstract class BindUtil {
  /**
   * Format primitive values into portable JSON structures
   * 
   * @param bindings
   *          the value to format
   * @return JSON equivalent
   */
  public static String formatBindings(Object bindings) {
    // Only a Map or a List is converted; any other value, including null, returns null. The casts
    // are unchecked, so a map with non-String keys fails later, not here.
    if (bindings instanceof Map<?, ?>) {
      return formatBindings_intrnl((Map<String, Object>) bindings).toString();
    } else if (bindings instanceof List<?>) {
      return formatBindings_intrnl((List<Object>) bindings).toString();
    } else {
      return null;
    }
  }

  /**
   * Format JSON object values
   * 
   * @param bindings
   *          the value to format
   * @return JSON equivalent
   */
  private static JsonObject formatBindings_intrnl(Map<String, Object> bindings) {
    JsonObject obj = new JsonObject();

    Iterator<Map.Entry<String, Object>> i = bindings.entrySet().iterator();

    while (i.hasNext()) {
      Map.Entry<String, Object> entry = i.next();

      String name = entry.getKey();
      Object value = entry.getValue();

      // Nested maps and lists are converted recursively; other values are passed to the JSON
      // object unchanged.
      if (value instanceof Map) {
        obj.put(name, formatBindings_intrnl((Map<String, Object>) value));
      } else if (value instanceof List) {
        obj.put(name, formatBindings_intrnl((List<Object>) value));
      } else {
        obj.put(name, value);
      }
    }

    return obj;
  }

  /**
   * Format JSON array values
   * 
   * @param bindings
   *          the value to format
   * @return JSON equivalent
   */
  private static JsonArray formatBindings_intrnl(List<Object> bindings) {
    JsonArray arr = new JsonArray();

    Iterator<Object> i = bindings.iterator();

    while (i.hasNext()) {
      Object value = i.next();

      // Same recursion as for maps, keeping the element order.
      if (value instanceof Map) {
        arr.add(formatBindings_intrnl((Map<String, Object>) value));
      } else if (value instanceof List) {
        arr.add(formatBindings_intrnl((List<Object>) value));
      } else {
        arr.add(value);
      }
    }

    return arr;
  }

  /**
   * Format a string value
   * 
   * @param value
   *          the string value
   * @return the string
   */
  public static String formatString(String value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return value;
    }
  }

  /**
   * Format a string of bytes
   * 
   * @param value
   *          the binary value
   * @return the string
   */
  public static String formatBinary(byte[] value) {
    // Null becomes an empty string, which is different from an empty array only before formatting;
    // both give "".
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return BinaryUtil.toStringBase16(value);
    }
  }

  /**
   * Format a boolean value
   * 
   * @param value
   *          the boolean value
   * @return the string
   */
  public static String formatBoolean(boolean value) {
    return String.valueOf(value);
  }

  /**
   * Format a character value
   * 
   * @param value
   *          the character value
   * @return the string
   */
  public static String formatChar(char value) {
    return String.valueOf(value);
  }

  /**
   * Format a byte value
   * 
   * @param value
   *          the byte value
   * @return the string
   */
  public static String formatByte(byte value) {
    return String.valueOf(value);
  }

  /**
   * Format a signed short value
   * 
   * @param value
   *          the short value
   * @return the string
   */
  public static String formatShort(short value) {
    return String.valueOf(value);
  }

  /**
   * Format a signed integer value
   * 
   * @param value
   *          the integer value
   * @return the string
   */
  public static String formatInt(int value) {
    return String.valueOf(value);
  }

  /**
   * Format a signed long value
   * 
   * @param value
   *          the long value
   * @return the string
   */
  public static String formatLong(long value) {
    return String.valueOf(value);
  }

  /**
   * Format a big integer value
   * 
   * @param value
   *          the big integer value
   * @return the string
   */
  public static String formatInteger(BigInteger value) {
    // A null non-nullable number is written as "0", not "".
    if (value == null) {
      return "0"; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a big decimal value
   * 
   * @param value
   *          the big decimal value
   * @return the string
   */
  public static String formatDecimal(BigDecimal value) {
    if (value == null) {
      return "0"; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a float value
   * 
   * @param value
   *          the float value
   * @return the string
   */
  public static String formatFloat(float value) {
    return String.valueOf(value);
  }

  /**
   * Format a double value
   * 
   * @param value
   *          the double value
   * @return the string
   */
  public static String formatDouble(double value) {
    return String.valueOf(value);
  }

  /**
   * Format a date value
   * 
   * @param value
   *          the date value
   * @return the string
   */
  public static String formatDate(Date value) {
    // A null non-nullable date is written as the current date, so the output depends on when it is
    // called.
    if (value == null) {
      return DateUtil.now().toString();
    } else {
      return value.toString();
    }
  }

  /**
   * Format a time value
   * 
   * @param value
   *          the time value
   * @return the string
   */
  public static String formatTime(Time value) {
    if (value == null) {
      return TimeUtil.now().toString();
    } else {
      return value.toString();
    }
  }

  /**
   * Format a datetime value
   * 
   * @param value
   *          the datetime value
   * @return the string
   */
  public static String formatDateTime(Timestamp value) {
    if (value == null) {
      return DateTimeUtil.now().toString();
    } else {
      return value.toString();
    }
  }

  /**
   * Format a nullable string value
   * 
   * @param value
   *          the nullable string value
   * @return the string
   */
  public static String formatNullableString(String value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return value;
    }
  }

  /**
   * Format a nullable binary value
   * 
   * @param value
   *          the nullable binary value
   * @return the string
   */
  public static String formatNullableBinary(byte[] value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return BinaryUtil.toStringBase16(value);
    }
  }

  /**
   * Format a nullable boolean value
   * 
   * @param value
   *          the nullable boolean value
   * @return the string
   */
  public static String formatNullableBoolean(Boolean value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable character value
   * 
   * @param value
   *          the nullable character value
   * @return the string
   */
  public static String formatNullableChar(Character value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable byte value
   * 
   * @param value
   *          the nullable byte value
   * @return the string
   */
  public static String formatNullableByte(Byte value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable signed short value
   * 
   * @param value
   *          the nullable signed short value
   * @return the string
   */
  public static String formatNullableShort(Short value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable signed int value
   * 
   * @param value
   *          the nullable signed int value
   * @return the string
   */
  public static String formatNullableInt(Integer value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable signed long value
   * 
   * @param value
   *          the nullable signed long value
   * @return the string
   */
  public static String formatNullableLong(Long value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable big integer value
   * 
   * @param value
   *          the nullable big integer value
   * @return the string
   */
  public static String formatNullableInteger(BigInteger value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable big decimal value
   * 
   * @param value
   *          the nullable big decimal value
   * @return the string
   */
  public static String formatNullableDecimal(BigDecimal value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable float value
   * 
   * @param value
   *          the nullable float value
   * @return the string
   */
  public static String formatNullableFloat(Float value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable double value
   * 
   * @param value
   *          the nullable double value
   * @return the string
   */
  public static String formatNullableDouble(Double value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Format a nullable date value
   * 
   * @param value
   *          the nullable date value
   * @return the string
   */
  public static String formatNullableDate(Date value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return value.toString();
    }
  }

  /**
   * Format a nullable time value
   * 
   * @param value
   *          the nullable time value
   * @return the string
   */
  public static String formatNullableTime(Time value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return value.toString();
    }
  }

  /**
   * Format a nullable datetime value
   * 
   * @param value
   *          the nullable datetime value
   * @return the string
   */
  public static String formatNullableDateTime(Timestamp value) {
    if (value == null) {
      return ""; //$NON-NLS-1$
    } else {
      return value.toString();
    }
  }

  /**
   * Parse a string value from portable JSON format
   * 
   * @param value
   *          the string value
   * @return string
   */
  public static String parseString(String value) {
    return value;
  }

  /**
   * Parse a binary value from portable JSON format
   * 
   * @param value
   *          string
   * @return the binary value
   */
  public static byte[] parseBinary(String value) {
    // Inverse of formatBinary's base-16 text.
    return BinaryUtil.fromStringBase16(value);
  }

  /**
   * Parse a boolean value from portable JSON format
   * 
   * @param value
   *          string
   * @return the boolean value
   */
  public static boolean parseBoolean(String value) {
    // Any string other than exactly "true" parses as false; null throws.
    return BooleanUtil.getBoolean(value);
  }

  /**
   * Parse a character value from portable JSON format
   * 
   * @param value
   *          string
   * @return the character value
   */
  public static char parseChar(String value) {
    return StringUtil.getChar(value);
  }

  /**
   * Parse a byte value from portable JSON format
   * 
   * @param value
   *          string
   * @return the byte value
   */
  public static byte parseByte(String value) {
    return NumberUtil.getByte(value);
  }

  /**
   * Parse a short value from portable JSON format
   * 
   * @param value
   *          string
   * @return the short value
   */
  public static short parseShort(String value) {
    return NumberUtil.getShort(value);
  }

  /**
   * Parse an integer value from portable JSON format
   * 
   * @param value
   *          string
   * @return the integer value
   */
  public static int parseInt(String value) {
    return NumberUtil.getInt(value);
  }

  /**
   * Parse a long value from portable JSON format
   * 
   * @param value
   *          string
   * @return the long value
   */
  public static long parseLong(String value) {
    return NumberUtil.getLong(value);
  }

  /**
   * Parse a big integer value from portable JSON format
   * 
   * @param value
   *          string
   * @return the big integer value
   */
  public static BigInteger parseInteger(String value) {
    return NumberUtil.getInteger(value);
  }

  /**
   * Parse a big decimal value from portable JSON format
   * 
   * @param value
   *          string
   * @return the big decimal value
   */
  public static BigDecimal parseDecimal(String value) {
    return NumberUtil.getDecimal(value);
  }

  /**
   * Parse a float value from portable JSON format
   * 
   * @param value
   *          string
   * @return the float value
   */
  public static float parseFloat(String value) {
    return NumberUtil.getFloat(value);
  }

  /**
   * Parse a double value from portable JSON format
   * 
   * @param value
   *          string
   * @return the double value
   */
  public static double parseDouble(String value) {
    return NumberUtil.getDouble(value);
  }

  /**
   * Parse a date value from portable JSON format
   * 
   * @param value
   *          string
   * @return the date value
   */
  public static Date parseDate(String value) {
    return DateUtil.getDate(value);
  }

  /**
   * Parse a time value from portable JSON format
   * 
   * @param value
   *          string
   * @return the time value
   */
  public static Time parseTime(String value) {
    return TimeUtil.getTime(value);
  }

  /**
   * Parse a datetime value from portable JSON format
   * 
   * @param value
   *          string
   * @return the datetime value
   */
  public static Timestamp parseDateTime(String value) {
    return DateTimeUtil.getDateTime(value);
  }

  /**
   * Parse a nullable string value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable string value
   */
  public static String parseNullableString(String value) {
    // Blank or whitespace-only text returns null, so a string that was formatted as "" comes back
    // as null.
    value = emptyNull(value);

    return value;
  }

  /**
   * Parse a nullable binary value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable binary value
   */
  public static byte[] parseNullableBinary(String value) {
    value = emptyNull(value);

    return BinaryUtil.getNullableBinary(value);
  }

  /**
   * Parse a nullable boolean value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable boolean value
   */
  public static Boolean parseNullableBoolean(String value) {
    value = emptyNull(value);

    return BooleanUtil.getNullableBoolean(value);
  }

  /**
   * Parse a nullable character value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable character value
   */
  public static Character parseNullableChar(String value) {
    value = emptyNull(value);

    return StringUtil.getNullableChar(value);
  }

  /**
   * Parse a nullable byte value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable byte value
   */
  public static Byte parseNullableByte(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableByte(value);
  }

  /**
   * Parse a nullable short value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable short value
   */
  public static Short parseNullableShort(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableShort(value);
  }

  /**
   * Parse a nullable int value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable int value
   */
  public static Integer parseNullableInt(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableInt(value);
  }

  /**
   * Parse a nullable long value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable long value
   */
  public static Long parseNullableLong(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableLong(value);
  }

  /**
   * Parse a nullable big integer value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable big integer value
   */
  public static BigInteger parseNullableInteger(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableInteger(value);
  }

  /**
   * Parse a nullable big decimal value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable big decimal value
   */
  public static BigDecimal parseNullableDecimal(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableDecimal(value);
  }

  /**
   * Parse a nullable float value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable float value
   */
  public static Float parseNullableFloat(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableFloat(value);
  }

  /**
   * Parse a nullable double value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable double value
   */
  public static Double parseNullableDouble(String value) {
    value = emptyNull(value);

    return NumberUtil.getNullableDouble(value);
  }

  /**
   * Parse a nullable date value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable date value
   */
  public static Date parseNullableDate(String value) {
    value = emptyNull(value);

    return DateUtil.getNullableDate(value);
  }

  /**
   * Parse a nullable time value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable time value
   */
  public static Time parseNullableTime(String value) {
    value = emptyNull(value);

    return TimeUtil.getNullableTime(value);
  }

  /**
   * Parse a nullable datetime value from portable JSON format
   * 
   * @param value
   *          string
   * @return the nullable datetime value
   */
  public static Timestamp parseNullableDateTime(String value) {
    value = emptyNull(value);

    return DateTimeUtil.getNullableDateTime(value);
  }

  /**
   * Convert nulls or empty strings after parsing
   * 
   * @param value
   *          the string
   * @return the string or null if empty
   */
  private static String emptyNull(String value) {
    // Trim is only used for the test; a non-blank value is returned with its whitespace untouched.
    if (value == null || value.trim().length() == 0) {
      return null;
    } else {
      return value;
    }
  }
}
