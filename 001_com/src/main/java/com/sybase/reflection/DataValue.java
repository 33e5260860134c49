/*
 * Wraps plain Java values in typed holder subclasses of this class and unwraps them again. The
 * static from* factories build a holder by creating the subclass and calling its setValue. The
 * get* helpers take any Object, check its runtime subclass and return the held value. parse turns
 * text into a holder chosen by an integer type code. Non-nullable factories always return a new
 * holder. Nullable factories and nullable getters turn a null argument into a null result.
 * Non-nullable getters throw NullDataValueException on null, and every getter throws
 * WrongDataTypeException when the subclass does not match.
 */
package com.sybase.reflection;

import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.BooleanUtil;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.DateUtil;
import com.sybase.afx.util.NumberUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.afx.util.TimeUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Declares no fields of its own; each concrete subclass, such as DateValue, keeps one typed field,
 * and the static helpers below only create, read or parse those subclasses.
 */
public abstract class DataValue {

  /**
   * The primitive parameter can never be null, so there is no null branch here, unlike
   * fromNullableBoolean.
   */
  public static DataValue fromBoolean(boolean value) {
    return newBooleanValue(value); // returns a non-null instance
  }

  /**
   * Each private builder creates the subclass with its constructor default and then overwrites it
   * through setValue; for example, newDateValue first gets the 2000-01-01 default from DateValue
   * and then replaces it with the argument.
   */
  private static BooleanValue newBooleanValue(boolean value) {
    BooleanValue dataValue = new BooleanValue();
    dataValue.setValue(value);
    return dataValue;
  }

  /**
   * Has no null check: fromString(null) passes null straight to setValue and still returns a
   * non-null holder, whereas fromNullableString(null) returns null.
   */
  public static DataValue fromString(String value) {
    return newStringValue(value); // returns a non-null instance
  }

  private static StringValue newStringValue(String value) {
    StringValue dataValue = new StringValue();
    dataValue.setValue(value);
    return dataValue;
  }

  /**
   * The array reference is handed to setValue as is; this method makes no copy, so later changes
   * to the caller's array go through the same reference.
   */
  public static DataValue fromBinary(byte[] value) {
    return newBinaryValue(value); // returns a non-null instance
  }

  private static BinaryValue newBinaryValue(byte[] value) {
    BinaryValue dataValue = new BinaryValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromChar(char value) {
    return newCharValue(value); // returns a non-null instance
  }

  private static CharValue newCharValue(char value) {
    CharValue dataValue = new CharValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromByte(byte value) {
    return newByteValue(value); // returns a non-null instance
  }

  private static ByteValue newByteValue(byte value) {
    ByteValue dataValue = new ByteValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromShort(short value) {
    return newShortValue(value); // returns a non-null instance
  }

  private static ShortValue newShortValue(short value) {
    ShortValue dataValue = new ShortValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromInt(int value) {
    return newIntValue(value); // returns a non-null instance
  }

  private static IntValue newIntValue(int value) {
    IntValue dataValue = new IntValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromLong(long value) {
    return newLongValue(value); // returns a non-null instance
  }

  private static LongValue newLongValue(long value) {
    LongValue dataValue = new LongValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromInteger(BigInteger value) {
    return newIntegerValue(value); // returns a non-null instance
  }

  private static IntegerValue newIntegerValue(BigInteger value) {
    IntegerValue dataValue = new IntegerValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromDecimal(BigDecimal value) {
    return newDecimalValue(value); // returns a non-null instance
  }

  private static DecimalValue newDecimalValue(BigDecimal value) {
    DecimalValue dataValue = new DecimalValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromFloat(float value) {
    return newFloatValue(value); // returns a non-null instance
  }

  private static FloatValue newFloatValue(float value) {
    FloatValue dataValue = new FloatValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromDouble(double value) {
    return newDoubleValue(value); // returns a non-null instance
  }

  private static DoubleValue newDoubleValue(double value) {
    DoubleValue dataValue = new DoubleValue();
    dataValue.setValue(value);
    return dataValue;
  }

  /**
   * fromDate(null) returns a DateValue whose getValue() is null, because DateValue.setValue stores
   * its argument unchanged; only fromNullableDate maps null to a null result.
   */
  public static DataValue fromDate(Date value) {
    return newDateValue(value); // returns a non-null instance
  }

  private static DateValue newDateValue(Date value) {
    DateValue dataValue = new DateValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromTime(Time value) {
    return newTimeValue(value); // returns a non-null instance
  }

  private static TimeValue newTimeValue(Time value) {
    TimeValue dataValue = new TimeValue();
    dataValue.setValue(value);
    return dataValue;
  }

  public static DataValue fromDateTime(Timestamp value) {
    return newDateTimeValue(value); // returns a non-null instance
  }

  private static DateTimeValue newDateTimeValue(Timestamp value) {
    DateTimeValue dataValue = new DateTimeValue();
    dataValue.setValue(value);
    return dataValue;
  }

  // passing a null value returns a null dataValue

  public static DataValue fromNullableBoolean(Boolean value) {
    // A non-null Boolean is first turned into a primitive by BooleanUtil, so Boolean.TRUE gives a
    // BooleanValue holding true.
    return (value == null) ? null : newBooleanValue(BooleanUtil.getBoolean(value));
  }

  public static DataValue fromNullableString(String value) {
    // Unlike fromString, the text passes through StringUtil.toString_nullableString before it is
    // wrapped.
    return (value == null) ? null : newStringValue(StringUtil.toString_nullableString(value));
  }

  public static DataValue fromNullableBinary(byte[] value) {
    // Binary, date, time and date-time inputs are wrapped directly, with no conversion helper, so
    // these nullable factories differ from the plain ones only on a null argument.
    return (value == null) ? null : newBinaryValue(value);
  }

  public static DataValue fromNullableChar(Character value) {
    return (value == null) ? null : newCharValue(StringUtil.getChar(value));
  }

  public static DataValue fromNullableByte(Byte value) {
    return (value == null) ? null : newByteValue(NumberUtil.getByte(value));
  }

  public static DataValue fromNullableShort(Short value) {
    return (value == null) ? null : newShortValue(NumberUtil.getShort(value));
  }

  public static DataValue fromNullableInt(Integer value) {
    return (value == null) ? null : newIntValue(NumberUtil.getInt(value));
  }

  public static DataValue fromNullableLong(Long value) {
    return (value == null) ? null : newLongValue(NumberUtil.getLong(value));
  }

  public static DataValue fromNullableInteger(BigInteger value) {
    return (value == null) ? null : newIntegerValue(NumberUtil.getInteger(value));
  }

  public static DataValue fromNullableDecimal(BigDecimal value) {
    return (value == null) ? null : newDecimalValue(NumberUtil.getDecimal(value));
  }

  public static DataValue fromNullableFloat(Float value) {
    return (value == null) ? null : newFloatValue(NumberUtil.getFloat(value));
  }

  public static DataValue fromNullableDouble(Double value) {
    return (value == null) ? null : newDoubleValue(NumberUtil.getDouble(value));
  }

  public static DataValue fromNullableDate(Date value) {
    return (value == null) ? null : newDateValue(value);
  }

  public static DataValue fromNullableTime(Time value) {
    return (value == null) ? null : newTimeValue(value);
  }

  public static DataValue fromNullableDateTime(Timestamp value) {
    return (value == null) ? null : newDateTimeValue(value);
  }


  /**
   * Accepts any Object and never converts between types: null throws NullDataValueException, and
   * anything that is not a BooleanValue throws WrongDataTypeException, including other DataValue
   * subclasses and a raw java.lang.Boolean.
   */
  public static boolean getBoolean(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof BooleanValue) {
      com.sybase.reflection.BooleanValue dv = (com.sybase.reflection.BooleanValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * The null check covers only the holder, not its content, so a StringValue built by
   * fromString(null) reaches the return with whatever its getValue gives.
   */
  public static String getString(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof StringValue) {
      StringValue dv = (StringValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Returns the reference that the holder's getValue gives; this method makes no copy.
   */
  public static byte[] getBinary(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof BinaryValue) {
      BinaryValue dv = (BinaryValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static char getChar(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof CharValue) {
      CharValue dv = (CharValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static byte getByte(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof ByteValue) {
      ByteValue dv = (ByteValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static short getShort(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof ShortValue) {
      ShortValue dv = (ShortValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * The match is exact: a LongValue holding 5 throws WrongDataTypeException here even though 5
   * fits in an int, and so does a ShortValue or ByteValue.
   */
  public static int getInt(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof IntValue) {
      IntValue dv = (IntValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static long getLong(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof LongValue) {
      LongValue dv = (LongValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Reads only IntegerValue, the BigInteger holder; an IntValue holding a primitive int does not
   * match and throws.
   */
  public static BigInteger getInteger(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof IntegerValue) {
      IntegerValue dv = (IntegerValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Reads only DecimalValue; a FloatValue or DoubleValue throws rather than being widened to
   * BigDecimal.
   */
  public static BigDecimal getDecimal(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof DecimalValue) {
      DecimalValue dv = (DecimalValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static float getFloat(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof FloatValue) {
      FloatValue dv = (FloatValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static double getDouble(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof DoubleValue) {
      DoubleValue dv = (DoubleValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * A DateValue made by fromDate(null) returns null here without an exception, since the held
   * field can be null.
   */
  public static Date getDate(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof DateValue) {
      DateValue dv = (DateValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Time getTime(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof TimeValue) {
      TimeValue dv = (TimeValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Timestamp getDateTime(Object value) {
    if (value == null) {
      throw new NullDataValueException(NullDataValueException.NULL_DATA_VALUE);
    }

    if (value instanceof DateTimeValue) {
      DateTimeValue dv = (DateTimeValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Same type check as getBoolean, but a null argument returns null instead of throwing; the
   * primitive is boxed through BooleanUtil.
   */
  public static Boolean getNullableBoolean(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof BooleanValue) {
      BooleanValue dv = (BooleanValue) value;
      return BooleanUtil.getNullableBoolean(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * The held string is passed through StringUtil.toString_string before it is returned, unlike
   * getString, which returns it directly.
   */
  public static String getNullableString(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof StringValue) {
      StringValue dv = (StringValue) value;
      return StringUtil.toString_string(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Returns the held array directly, so for binary, date, time and date-time the nullable and
   * non-nullable getters differ only on a null argument.
   */
  public static byte[] getNullableBinary(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof BinaryValue) {
      BinaryValue dv = (BinaryValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Character getNullableChar(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof CharValue) {
      CharValue dv = (CharValue) value;
      return StringUtil.getNullableChar(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Byte getNullableByte(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof ByteValue) {
      ByteValue dv = (ByteValue) value;
      return NumberUtil.getNullableByte(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Short getNullableShort(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof ShortValue) {
      ShortValue dv = (ShortValue) value;
      return NumberUtil.getNullableShort(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * For example, a holder from fromInt(7) yields Integer 7, a null argument yields null, and a
   * holder from fromLong(7) throws WrongDataTypeException.
   */
  public static Integer getNullableInt(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof IntValue) {
      IntValue dv = (IntValue) value;
      return NumberUtil.getNullableInt(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Long getNullableLong(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof LongValue) {
      LongValue dv = (LongValue) value;
      return NumberUtil.getNullableLong(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static BigInteger getNullableInteger(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof IntegerValue) {
      IntegerValue dv = (IntegerValue) value;
      return NumberUtil.getNullableInteger(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static BigDecimal getNullableDecimal(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof DecimalValue) {
      DecimalValue dv = (DecimalValue) value;
      return NumberUtil.getNullableDecimal(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Float getNullableFloat(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof FloatValue) {
      FloatValue dv = (FloatValue) value;
      return NumberUtil.getNullableFloat(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Double getNullableDouble(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof DoubleValue) {
      DoubleValue dv = (DoubleValue) value;
      return NumberUtil.getNullableDouble(dv.getValue());
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  /**
   * Returns the held Date unchanged; there is no boxing step as there is for the numeric types.
   */
  public static Date getNullableDate(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof DateValue) {
      DateValue dv = (DateValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Time getNullableTime(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof TimeValue) {
      TimeValue dv = (TimeValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  public static Timestamp getNullableDateTime(Object value) {
    if (value == null) {
      return null;
    }

    if (value instanceof DateTimeValue) {
      DateTimeValue dv = (DateTimeValue) value;
      return dv.getValue();
    } else {
      throw new WrongDataTypeException(WrongDataTypeException.WRONG_DATA_TYPE);
    }
  }

  // returns null if text parameter is null
  // for the string type the text parameter is returned in a StringValue without validation

  public static DataValue parse(int type, String text) {
    // The null check runs before the type code is looked at, so parse(99, null) returns null
    // instead of throwing InvalidDataTypeException.
    if (text == null) {
      return null;
    }

    int kind = type;

    // Codes 2 to 16 select the holder type; 14 and 16 are the values DateValue and DateTimeValue
    // return from typeCode(). Errors on malformed text come from the util helpers each branch
    // calls, not from this switch.
    switch (kind) {
      case 2:
        return newBooleanValue(BooleanUtil.getBoolean(text));
      case 3:
        return newStringValue(text);
      case 4:
        // The text is decoded by BinaryUtil.getBinary, and the resulting array is wrapped as
        // returned.
        return newBinaryValue(BinaryUtil.getBinary(text));
      case 5:
        // The text is reduced to a single char by StringUtil.getChar before it is wrapped.
        return newCharValue(StringUtil.getChar(text));
      case 6:
        return newByteValue(NumberUtil.getByte(text));
      case 7:
        return newShortValue(NumberUtil.getShort(text));
      case 8:
        return newIntValue(NumberUtil.getInt(text));
      case 9:
        return newLongValue(NumberUtil.getLong(text));
      case 10:
        return newIntegerValue(NumberUtil.getInteger(text));
      case 11:
        return newDecimalValue(NumberUtil.getDecimal(text));
      case 12:
        return newFloatValue(NumberUtil.getFloat(text));
      case 13:
        return newDoubleValue(NumberUtil.getDouble(text));
      case 14:
        return newDateValue(DateUtil.getDate(text));
      case 15:
        return newTimeValue(TimeUtil.getTime(text));
      case 16:
        return newDateTimeValue(DateTimeUtil.getDateTime(text));

      // Any code outside 2 to 16, such as 1 or 17, lands here, but only when text is non-null.
      default:
        throw new InvalidDataTypeException(InvalidDataTypeException.INVALID_DATA_TYPE);
    }
  }
}
