package com.sybase.afx.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class NumberUtil
{

   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning non-null  * instances.
    * </p>.
    * 
    * @param value
    *           Source value
    * @return Return non-null value.
    */
   static public byte getByte(long value) {
      // Narrowing keeps only the low 8 bits, so 300 becomes 44 and 128 becomes -128.
      return (byte) value;
   }

   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning non-null   * instances.
    * </p>.
    * 
    * @param value
    *           Source value
    * @return Return non-null value.
    */
   static public byte getByte(double value) {
      // The double is truncated toward zero and then narrowed to 8 bits, so 3.9 gives 3.
      return (byte) value;
   }

   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning non-null  * instances.
    * </p>.
    * 
    * @param value
    *           Source value, must be non-null.
    * @return Return non-null value.
    */
   static public byte getByte(Number value) {
      return value.byteValue();
   }

   /**
    * <p>
    * Get 8-bit byte value from  string, returning non-null instances.
    * </p>.
    * 
    * @param value
    *           String value.
    * @return Return non-null value.
    */
   static public byte getByte(String value) {
      // Throws NumberFormatException for null, empty or out-of-range text such as "128".
      return Byte.parseByte(value);
   }

   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning nullable instances.
    * </p>.
    * 
    * @param value
    *           Source value
    * @return Return nullable instance.
    */
   static public Byte getNullableByte(long value) {
      // Never returns null. The wrapper exists only for callers that need a Byte.
      return Byte.valueOf(getByte(value));
   }

   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning nullable instances.
    * </p>.
    * 
    * @param value
    *           Source value
    * @return Return nullable instance.
    */
   static public Byte getNullableByte(double value) {
      return Byte.valueOf(getByte(value));
   }


   /**
    * <p>
    * Get 8-bit byte value from other supported scalar instance methods, returning nullable instances.
    * </p>.
    * 
    * @param value
    *           Source value, nullable.
    * @return Return null if {@code value} is null. If not, return nullable instance.
    */
   static public Byte getNullableByte(Number value) {
      return (value == null) ? null : Byte.valueOf(getByte(value));
   }

   /**
    * <p>
    * Get 8-bit byte value from string, returning nullable instances.
    * </p>.
    * 
    * @param value
    *           String value, nullable.
    * @return Return null if {@code value} is null. If not, return nullable instance.
    */
   static public Byte getNullableByte(String value) {
      return (value == null) ? null : Byte.valueOf(getByte(value));
   }

   /**
    * Compare Byte values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return  true if objects are equal, false otherwise. Returns false if either value is null.
    */
   static public boolean equal(Byte arg0, Byte arg1)
   {
      // Any null operand makes the result false, so equal(null, null) is false.
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() == arg1.byteValue());
   }

   /**
    * Compare Byte values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return true if objects are not equal, false otherwise. Returns false if either value is null.
    */
   static public boolean notEqual(Byte arg0, Byte arg1)
   {
      // Not the negation of equal: a null operand gives false here too.
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() != arg1.byteValue());
   }

   /**
    * Less than. Compare Byte values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return  boolean true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() < arg1.byteValue());
   }

   /**
    * Less than or equal. Compare Byte values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return boolean true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() <= arg1.byteValue());
   }

   /**
    * Greater than. Compare Byte values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return boolean true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() > arg1.byteValue());
   }

   /**
    * Greater than or equal. Compare Byte values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return boolean true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.byteValue() >= arg1.byteValue());
   }

   /**
    * Add Byte values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Byte that is the sum of operand arg0 and operand arg1.
    */
   static public Byte add(Byte arg0, Byte arg1)
   {
      // The int sum is narrowed back to a byte, so 100 + 100 wraps to -56. Null comes back if
      // either operand is null.
      return (arg0 != null) && (arg1 != null) ? (byte) (arg0.byteValue() + arg1.byteValue()) : null;
   }

   /**
    * Subtraction of Byte values, where either operand is nullable.
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Byte that is the difference between operands arg0 and arg1.
    */
   static public Byte subtract(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) ? (byte) (arg0.byteValue() - arg1.byteValue()) : null;
   }

   /**
    * Multiply Byte values.
    * @param arg0
    *           Object to be multiplied.
    * @param arg1
    *           Object to be multiplied by. 
    * @return Byte that is the product of operand arg0 and operand arg1.
    */
   static public Byte multiply(Byte arg0, Byte arg1)
   {
      return (arg0 != null) && (arg1 != null) ? (byte) (arg0.byteValue() * arg1.byteValue()) : null;
   }

   /**
    * Divide Byte values.
    * @param arg0
    *           Object to be divided.
    * @param arg1
    *           Object to divide by. 
    * @return Byte that is the quotient of operand arg0 and operand arg1.
    */
   static public Byte divide(Byte arg0, Byte arg1)
   {
      // Integer division truncates toward zero. A zero divisor throws ArithmeticException.
      return (arg0 != null) && (arg1 != null) ? (byte) (arg0.byteValue() / arg1.byteValue()) : null;
   }

   /**
    * <p>
    * Short extraction.
    * </p>
    * 
    * @param value
    * @return non-null
    */
   static public short getShort(long value) {
      // Narrowing keeps the low 16 bits, so 40000 becomes -25536.
      return (short) value;
   }

   /**
    * <p>
    * Short extraction.
    * </p>
    * 
    * @param value
    * @return non-null
    */
   static public short getShort(double value) {
      return (short) value;
   }

   /**
    * <p>
    * Short extraction.
    * </p>
    * 
    * @param value
    * @return non-null
    */
   static public short getShort(Number value) {
      return value.shortValue();
   }

   /**
    * Short extraction from string.
    * 
    * @param value
    * @return non-null
    */
   static public short getShort(String value) {
      return Short.parseShort(value);
   }

   /**
    * <p>
    * Nullable extraction.
    * </p>
    * 
    * @param value
    * @return nullable
    */
   static public Short getNullableShort(long value) {
      // Never returns null. The short is autoboxed.
      return getShort(value);
   }

   /**
    * <p>
    * Nullable extraction.
    * </p>
    * 
    * @param value
    * @return nullable
    */
   static public Short getNullableShort(double value) {
      return getShort(value);
   }

   /**
    * <p>
    * Nullable extraction.
    * </p>
    * 
    * @param value
    * @return nullable
    */
   static public Short getNullableShort(Number value) {
      return (value == null) ? null : Short.valueOf(getShort(value));
   }

   /**
    * <p>
    * Nullable extraction.
    * </p>
    * 
    * @param value
    * @return nullable
    */
   static public Short getNullableShort(String value) {
      return (value == null) ? null : Short.valueOf(getShort(value));
   }

   /**
    * Compare Short values for equality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are equal, false otherwise.
    */
   static public boolean equal(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() == arg1.shortValue());
   }

   /**
    * Compare Short values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are not equal, false otherwise.
    */
   static public boolean notEqual(Short arg0, Short arg1)
   {
      // A null operand gives false, as it does for equal.
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() != arg1.shortValue());
   }

   /**
    * Less than. Compare Short values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() < arg1.shortValue());
   }

   /**
    * Less than or equal. Compare Short values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() <= arg1.shortValue());
   }

   /**
    * Greater than. Compare Short values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() > arg1.shortValue());
   }

   /**
    * Greater than or equal. Compare Short values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.shortValue() >= arg1.shortValue());
   }

   /**
    * Short addition, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Short that is the sum of operands arg0 and arg1.
    */
   static public Short add(Short arg0, Short arg1)
   {
      // The int result is narrowed to a short, so 30000 + 30000 wraps to -5536.
      return (arg0 != null) && (arg1 != null) ? (short) (arg0.shortValue() + arg1.shortValue()) : null;
   }

   /**
    * Short subtraction, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Short that is the difference between operands arg0 and arg1.
    */
   static public Short subtract(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) ? (short) (arg0.shortValue() - arg1.shortValue()) : null;
   }

   /**
    * Multiply Short values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Short that is the product of operand arg0 and operand arg1.
    */
   static public Short multiply(Short arg0, Short arg1)
   {
      return (arg0 != null) && (arg1 != null) ? (short) (arg0.shortValue() * arg1.shortValue()) : null;
   }

   /**
    * Divide Short values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Short that is the quotient of operand arg0 and operand arg1.
    */
   static public Short divide(Short arg0, Short arg1)
   {
      // Truncates toward zero. A zero divisor throws ArithmeticException.
      return (arg0 != null) && (arg1 != null) ? (short) (arg0.shortValue() / arg1.shortValue()) : null;
   }

   /**
    * Int extraction.
    * 
    * @param value
    * @return non-null
    */
   static public int getInt(long value) {
      // Keeps the low 32 bits of the long.
      return (int) value;
   }

   /**
    * Int extraction.
    * 
    * @param value
    * @return non-null
    */
   static public int getInt(double value) {
      // Truncates toward zero. NaN gives 0 and out-of-range values saturate at the int limits.
      return (int) value;
   }

   /**
    * Int extraction.
    * 
    * @param value
    * @return non-null
    */
   static public int getInt(Number value) {
      return value.intValue();
   }

   /**
    * Int extraction from string.
    * 
    * @param value
    * @return non-null
    */
   static public int getInt(String value) {
      // Throws NumberFormatException for null or text that is not an int.
      return Integer.parseInt(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Integer getNullableInt(long value) {
      return getInt(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Integer getNullableInt(double value) {
      return getInt(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Integer getNullableInt(Number value) {
      return (value == null) ? null : Integer.valueOf(getInt(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Integer getNullableInt(String value) {
      return (value == null) ? null : Integer.valueOf(getInt(value));
   }

   /**
    * Compare Int values for equality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are equal, false otherwise.
    */
   static public boolean equal(Integer arg0, Integer arg1)
   {
      // Values are compared with intValue, not by reference, so boxed values outside the cached
      // range still compare correctly.
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() == arg1.intValue());
   }

   /**
    * Compare Int values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are not equal, false otherwise.
    */
   static public boolean notEqual(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() != arg1.intValue());
   }

   /**
    * Less than. Compare Integer values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() < arg1.intValue());
   }

   /**
    * Less than or equal. Compare Integer values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() <= arg1.intValue());
   }

   /**
    * Greater than. Compare Integer values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() > arg1.intValue());
   }

   /**
    * Greater than or equal. Compare Integer values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.intValue() >= arg1.intValue());
   }

   /**
    * Integer addition, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Integer that is the sum of operands arg0 and arg1.
    */
   static public Integer add(Integer arg0, Integer arg1)
   {
      // Overflow wraps silently in int arithmetic.
      return (arg0 != null) && (arg1 != null) ? arg0.intValue() + arg1.intValue() : null;
   }

   /**
    * Integer subtraction, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Integer that is the difference between operands arg0 and arg1.
    */
   static public Integer subtract(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.intValue() - arg1.intValue() : null;
   }

   /**
    * Multiply Integer values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Integer that is the product of operand arg0 and operand arg1.
    */
   static public Integer multiply(Integer arg0, Integer arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.intValue() * arg1.intValue() : null;
   }

   /**
    * Divide Integer values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Integer that is the quotient of operand arg0 and operand arg1.
    */
   static public Integer divide(Integer arg0, Integer arg1)
   {
      // A zero divisor throws ArithmeticException.
      return (arg0 != null) && (arg1 != null) ? arg0.intValue() / arg1.intValue() : null;
   }

   /**
    * Long extraction.
    * 
    * @param value
    * @return non-null
    */
   static public long getLong(long value) {
      return value;
   }

   /**
    * Long extraction.
    * 
    * @param value
    * @return non-null
    */
   static public long getLong(double value) {
      // Truncates toward zero and saturates at the long limits.
      return (long) value;
   }

   /**
    * Long extraction.
    * 
    * @param value
    * @return non-null
    */
   static public long getLong(Number value) {
      return value.longValue();
   }

   /**
    * Long extraction from string.
    * 
    * @param value
    * @return non-null
    */
   static public long getLong(String value) {
      return Long.parseLong(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Long getNullableLong(long value) {
      return getLong(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Long getNullableLong(double value) {
      return getLong(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Long getNullableLong(Number value) {
      return (value == null) ? null : Long.valueOf(getLong(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Long getNullableLong(String value) {
      return (value == null) ? null : Long.valueOf(getLong(value));
   }

   /**
    * Compare Long values for equality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are equal, false otherwise.
    */
   static public boolean equal(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.longValue() == arg1.longValue());
   }

   /**
    * Compare Long values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are not equal, false otherwise.
    */
   static public boolean notEqual(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.longValue() != arg1.longValue());
   }

   /**
    * Less than. Compare Long values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Long arg0, Long arg1)
   {
      // Both operands are auto-unboxed. The null checks run first, so unboxing cannot throw.
      return (arg0 != null) && (arg1 != null) && (arg0 < arg1);
   }

   /**
    * Less than or equal. Compare Long values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 <= arg1);
   }

   /**
    * Greater than. Compare Long values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 > arg1);
   }

   /**
    * Greater than or equal. Compare Long values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 >= arg1);
   }

   /**
    * Long addition, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Long that is the sum of operands arg0 and arg1.
    */
   static public Long add(Long arg0, Long arg1)
   {
      // Overflow wraps silently in long arithmetic.
      return (arg0 != null) && (arg1 != null) ? arg0 + arg1 : null;
   }

   /**
    * Long subtraction, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Long that is the difference between operands arg0 and arg1.
    */
   static public Long subtract(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0 - arg1 : null;
   }

   /**
    * Multiply Long values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Long that is the product of operand arg0 and operand arg1.
    */
   static public Long multiply(Long arg0, Long arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0 * arg1 : null;
   }

   /**
    * Divide Long values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Long that is the quotient of operand arg0 and operand arg1.
    */
   static public Long divide(Long arg0, Long arg1)
   {
      // A zero divisor throws ArithmeticException.
      return (arg0 != null) && (arg1 != null) ? arg0 / arg1 : null;
   }

   /**
    * Float extraction.
    * 
    * @param value
    * @return non-null
    */
   static public float getFloat(float value) {
      return value;
   }

   /**
    * Float extraction.
    * 
    * @param value
    * @return non-null
    */
   static public float getFloat(double value) {
      // Values beyond the float range become infinity, and precision is rounded.
      return (float) value;
   }

   /**
    * Float extraction.
    * 
    * @param value
    * @return non-null
    */
   static public float getFloat(Number value) {
      return value.floatValue();
   }

   /**
    * Float extraction from string.
    * 
    * @param value
    * @return non-null
    */
   static public float getFloat(String value) {
      return Float.parseFloat(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Float getNullableFloat(float value) {
      return new Float(getFloat(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Float getNullableFloat(double value) {
      return new Float(getFloat(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Float getNullableFloat(Number value) {
      return (value == null) ? null : new Float(getFloat(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Float getNullableFloat(String value) {
      return (value == null) ? null : new Float(getFloat(value));
   }

   /**
    * Compare Float values for equality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are equal, false otherwise.
    */
   static public boolean equal(Float arg0, Float arg1)
   {
      // NaN is never equal to itself here, and 0.0f equals -0.0f.
      return (arg0 != null) && (arg1 != null) && (arg0.floatValue() == arg1.floatValue());
   }

   /**
    * Compare Float values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are not equal, false otherwise.
    */
   static public boolean notEqual(Float arg0, Float arg1)
   {
      // With NaN operands this returns true.
      return (arg0 != null) && (arg1 != null) && (arg0.floatValue() != arg1.floatValue());
   }

   /**
    * Less than. Compare Float values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Float arg0, Float arg1)
   {
      // Comparisons with a NaN operand are false.
      return (arg0 != null) && (arg1 != null) && (arg0 < arg1);
   }

   /**
    * Less than or equal. Compare Float values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 <= arg1);
   }

   /**
    * Greater than. Compare Float values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 > arg1);
   }

   /**
    * Greater than or equal. Compare Float values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 >= arg1);
   }

   /**
    * Float addition, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Float that is the sum of operands arg0 and arg1.
    */
   static public Float add(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Float(arg0.floatValue() + arg1.floatValue()) : null;
   }

   /**
    * Float subtraction, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Float that is the difference between operands arg0 and arg1.
    */
   static public Float subtract(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Float(arg0.floatValue() - arg1.floatValue()) : null;
   }

   /**
    * Multiply Float values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Float that is the product of operand arg0 and operand arg1.
    */
   static public Float multiply(Float arg0, Float arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Float(arg0.floatValue() * arg1.floatValue()) : null;
   }

   /**
    * Divide Float values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Float that is the quotient of operand arg0 and operand arg1.
    */
   static public Float divide(Float arg0, Float arg1)
   {
      // Division by zero gives infinity or NaN rather than throwing.
      return (arg0 != null) && (arg1 != null) ? new Float(arg0.floatValue() / arg1.floatValue()) : null;
   }

   /**
    * Double extraction.
    * 
    * @param value
    * @return non-null
    */
   static public double getDouble(long value) {
      return (double) value;
   }

   /**
    * Double extraction.
    * 
    * @param value
    * @return non-null
    */
   static public double getDouble(double value) {
      return value;
   }

   /**
    * Double extraction.
    * 
    * @param value
    * @return non-null
    */
   static public double getDouble(Number value) {
      return value.doubleValue();
   }

   /**
    * Double extraction from string.
    * 
    * @param value
    * @return non-null
    */
   static public double getDouble(String value) {
      return Double.parseDouble(value);
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Double getNullableDouble(long value) {
      return new Double(getDouble(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Double getNullableDouble(double value) {
      return new Double(getDouble(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Double getNullableDouble(Number value) {
      return (value == null) ? null : Double.valueOf(getDouble(value));
   }

   /**
    * Nullable extraction.
    * 
    * @param value
    * @return nullable
    */
   static public Double getNullableDouble(String value) {
      return (value == null) ? null : Double.valueOf(getDouble(value));
   }

   /**
    * Compare Double values for equality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are equal, false otherwise.
    */
   static public boolean equal(Double arg0, Double arg1)
   {
      // Primitive comparison, so NaN != NaN while 0.0 == -0.0.
      return (arg0 != null) && (arg1 != null) && (arg0.doubleValue() == arg1.doubleValue());
   }

   /**
    * Compare Double values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are not equal, false otherwise.
    */
   static public boolean notEqual(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.doubleValue() != arg1.doubleValue());
   }

   /**
    * Less than. Compare Double values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than, false otherwise.
    */
   static public boolean lessThan(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 < arg1);
   }

   /**
    * Less than or equal. Compare Double values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are less than or equal, false otherwise.
    */
   static public boolean lessEqual(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 <= arg1);
   }

   /**
    * Greater than. Compare Double values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than, false otherwise.
    */
   static public boolean greaterThan(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 > arg1);
   }

   /**
    * Greater than or equal. Compare Double values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return true if objects are greater than or equal, false otherwise.
    */
   static public boolean greaterEqual(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0 >= arg1);
   }

   /**
    * Double addition, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Double that is the sum of operands arg0 and arg1.
    */
   static public Double add(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Double(arg0.doubleValue() + arg1.doubleValue()) : null;
   }

   /**
    * Double subtraction, where either operand is nullable.
    * 
    * @param arg0
    *           Object to be subtracted from.
    * @param arg1
    *           Object to be subtracted. 
    * @return Double that is the difference between operands arg0 and arg1.
    */
   static public Double subtract(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Double(arg0.doubleValue() - arg1.doubleValue()) : null;
   }

   /**
    * Multiply Double values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Double that is the product of operand arg0 and operand arg1.
    */
   static public Double multiply(Double arg0, Double arg1)
   {
      return (arg0 != null) && (arg1 != null) ? new Double(arg0.doubleValue() * arg1.doubleValue()) : null;
   }

   /**
    * Divide Double values, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared. 
    * @return Double that is the quotient of operand arg0 and operand arg1.
    */
   static public Double divide(Double arg0, Double arg1)
   {
      // Division by zero gives infinity or NaN rather than throwing.
      return (arg0 != null) && (arg1 != null) ? new Double(arg0.doubleValue() / arg1.doubleValue()) : null;
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return non-null value
    */
   static public BigDecimal getDecimal(long value) {
      return new BigDecimal(String.valueOf(value));
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return non-null value
    */
   static public BigDecimal getDecimal(double value) {
      // Going through String.valueOf keeps the short decimal form, so 0.1 becomes exactly 0.1
      // rather than the double's full binary expansion. NaN and infinity throw
      // NumberFormatException.
      return new BigDecimal(String.valueOf(value));
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value, must be non-null
    * @return Return non-null value
    */
   static public BigDecimal getDecimal(Number value) {
      // The value is parsed from toString, so the Number's string form must be valid decimal
      // syntax.
      return new BigDecimal(value.toString());
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from string.
    * </p>
    * 
    * @param value
    *           String value, throws if invalid value
    * @return Return non-null value
    */
   static public BigDecimal getDecimal(String value) {
      return new BigDecimal(value);
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return nullable value
    */
   static public BigDecimal getNullableDecimal(long value) {
      return getDecimal(value);
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return nullable value
    */
   static public BigDecimal getNullableDecimal(double value) {
      return getDecimal(value);
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value, nullable
    * @return Return null if {@code value} is null. If not, return nullable value
    */
   static public BigDecimal getNullableDecimal(Number value) {
      return (value == null) ? null : getDecimal(value);
   }

   /**
    * <p>
    * Get {@link BigDecimal} instance from string.
    * </p>
    * 
    * @param value
    *           String value, nullable
    * @return Return null if {@code value} is null. If not, return nullable value
    */
   static public BigDecimal getNullableDecimal(String value) {
      return (value == null) ? null : getDecimal(value);
   }

   /**
    * Compare Decimal values, where either value might be null.
    * 
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return true if objects are equal, false otherwise. Returns false if either value is null.
    */
   static public boolean equal(BigDecimal value0, BigDecimal value1)
   {
      // compareTo ignores scale, so 2.0 equals 2.00 here, unlike BigDecimal.equals.
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) == 0 );
   }

   /**
    * Compare Decimal values for inequality, where either value might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return true if objects are not equal, false otherwise. Returns false if either value is null.
    */
   static public boolean notEqual(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) != 0);
   }

   /**
    * Less than. Compare Decimal values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return boolean true if operand arg0 is less than arg1, false otherwise.
    */
   static public boolean lessThan(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) < 0);
   }

   /**
    * Less than or equal. Compare Decimal values, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return boolean true if operand arg0 is less than or equal to arg1, false otherwise.
    */
   static public boolean lessEqual(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) <= 0);
   }

   /**
    * Greater than. Compare Decimal values for inequality, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return boolean true if operand arg0 is greater than arg1, false otherwise.
    */
   static public boolean greaterThan(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) > 0);
   }

   /**
    * Greater than or equal. Compare Decimal values, where either value might be null. Null values are not equal to anything.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return boolean true if operand arg0 is greater than or equal to arg1, false otherwise.
    */
   static public boolean greaterEqual(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) >= 0);
   }

   /**
    * Add Decimal values, where either value might be null.
    *
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return Decimal that is the sum of operand arg0 and operand arg1.
    */
   static public BigDecimal add(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.add(arg1) : null;
   }

   /**
    * Subtraction of Decimal values, where either operand is nullable.
    *
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Decimal that is the subtraction of operand arg0 and operand arg1.
    */
   static public BigDecimal subtract(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.subtract(arg1) : null;
   }

   /**
    * Multiply Decimal values.
    * @param arg0
    *           Object to be multiplied.
    * @param arg1
    *           Object to be multiplied by.
    * @return Return Decimal that is the product of operand arg0 and operand arg1.
    */
   static public BigDecimal multiply(BigDecimal arg0, BigDecimal arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.multiply(arg1) : null;
   }

   /**
    * Divide Decimal values.
    *
    * @param arg0
    *           Object to be divided.
    * @param arg1
    *           Object to divide by.
    * @return  Decimal that is the quotient of operand arg0 and operand arg1.
    */
   static public BigDecimal divide(BigDecimal arg0, BigDecimal arg1)
   {
      // Throws ArithmeticException when the quotient has no terminating decimal expansion, such as
      // 1 / 3, or when the divisor is zero.
      return (arg0 != null) && (arg1 != null) ? arg0.divide(arg1) : null;
   }


   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return non-null value
    */
   static public BigInteger getInteger(long value) {
      return new BigInteger(String.valueOf(value));
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return non-null value
    */
   static public BigInteger getInteger(double value) {
      throw new RuntimeException("TODO");
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value, must be non-null
    * @return Return non-null value
    */
   static public BigInteger getInteger(Number value) {
      // Parses toString, so a Number whose text has a fraction, such as 1.5, throws
      // NumberFormatException.
      return new BigInteger(value.toString());
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from string.
    * </p>
    * 
    * @param value
    *           String value, throws if invalid value
    * @return Return non-null value
    */
   static public BigInteger getInteger(String value) {
      return new BigInteger(value);
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return nullable value
    */
   static public BigInteger getNullableInteger(long value) {
      return getInteger(value);
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value
    * @return Return nullable value
    */
   static public BigInteger getNullableInteger(double value) {
      return getInteger(value);
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from other supported scalar instance methods.
    * </p>
    * 
    * @param value
    *           Source value, nullable
    * @return Return null if {@code value} is null. If not, return nullable value
    */
   static public BigInteger getNullableInteger(Number value) {
      return (value == null) ? null : getInteger(value);
   }

   /**
    * <p>
    * Get {@link BigInteger} instance from string.
    * </p>
    * 
    * @param value
    *           String value, nullable
    * @return Return null if {@code value} is null. If not, return nullable value
    */
   static public BigInteger getNullableInteger(String value) {
      return (value == null) ? null : getInteger(value);
   }

   /**
    * Compare Integer values, where either value might be null.
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return true if objects are equal, false otherwise. Returns false if either value is null.
    */
   static public boolean equal(BigInteger value0, BigInteger value1)
   {
      // Compared by value with compareTo, not by reference.
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) == 0 );
   }

   /**
    * Compare Integer values for inequality, where either value might be null.
    *
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return true if objects are not equal, false otherwise. Returns false if either value is null.
    */
   static public boolean notEqual(BigInteger value0, BigInteger value1)
   {
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) != 0);
   }

   /**
    * Less than. Compare Integer values for inequality, where either value might be null. Null values are not equal to anything.
    *
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return boolean true if operand value0 is less than value1, false otherwise.
    */
   static public boolean lessThan(BigInteger value0, BigInteger value1)
   {
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) < 0);
   }

   /**
    * Less than or equal. Compare Integer values, where either value might be null. Null values are not equal to anything.
    *
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return boolean true if operand value0 is less than or equal to value1, false otherwise.
    */
   static public boolean lessEqual(BigInteger value0, BigInteger value1)
   {
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) <= 0);
   }

   /**
    * Greater than. Compare Integer values for inequality, where either value might be null. Null values are not equal to anything.
    *
    * @param value0
    *           Object to be compared.
    * @param value1
    *           Object to be compared.
    * @return Return boolean true if operand value0 is greater than value1, false otherwise.
    */
   static public boolean greaterThan(BigInteger value0, BigInteger value1)
   {
      return (value0 != null) && (value1 != null) && (value0.compareTo(value1) > 0);
   }

   /**
    * Greater than or equal. Compare Integer values, where either value might be null. Null values are not equal to anything.
    *
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return boolean true if operand arg0 is greater than or equal to arg1, false otherwise.
    */
   static public boolean greaterEqual(BigInteger arg0, BigInteger arg1)
   {
      return (arg0 != null) && (arg1 != null) && (arg0.compareTo(arg1) >= 0);
   }

   /**
    * Add Integer values, where either value might be null.
    *
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Return Integer that is the sum of operand arg0 and operand arg1.
    */
   static public BigInteger add(BigInteger arg0, BigInteger arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.add(arg1) : null;
   }

   /**
    * Subtraction of Integer values, where either operand is nullable.
    *
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return Integer that is the subtraction of operand arg0 and operand arg1.
    */
   static public BigInteger subtract(BigInteger arg0, BigInteger arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.subtract(arg1) : null;
   }

   /**
    * Multiply Integer values.
    *
    * @param arg0
    *           Object to be multiplied.
    * @param arg1
    *           Object to be multiplied by.
    * @return Return Integer that is the product of operand arg0 and operand arg1.
    */
   static public BigInteger multiply(BigInteger arg0, BigInteger arg1)
   {
      return (arg0 != null) && (arg1 != null) ? arg0.multiply(arg1) : null;
   }

   /**
    * Divide Integer values, where either value might be null.
    *
    * @param arg0
    *           Object to be divided.
    * @param arg1
    *           Object to divide by.
    * @return Integer that is the quotient of operand arg0 and operand arg1.
    */
   static public BigInteger divide(BigInteger arg0, BigInteger arg1)
   {
      // Truncates toward zero. A zero divisor throws ArithmeticException.
      return (arg0 != null) && (arg1 != null) ? arg0.divide(arg1) : null;
   }
   /**
    * Masking with 0xFF maps -1 to 255, giving a range of 0 to 255.
    */
   static public int getUnsignedByte(byte value) {
       return value & 0xFF;
   }

}
