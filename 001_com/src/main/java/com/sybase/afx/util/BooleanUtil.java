package com.sybase.afx.util;

/**
 * Boolean utilities
 */
public abstract class BooleanUtil {
  /**
   * Get a boolean value
   * 
   * @param b
   *          the object, must not be null
   * @return the boolean
   */
  public static boolean getBoolean(Boolean b) {
    return b.booleanValue();
  }

  /**
   * Get a boolean value
   * 
   * @param s
   *          the string, must not be null
   * @return true if the string is "true", else false
   */
  public static boolean getBoolean(String s) {
    // The comparison is case-sensitive, so "TRUE" gives false.
    return s.equals("true"); //$NON-NLS-1$
  }

  /**
   * Get a nullable boolean value
   * 
   * @param b
   *          the boolean
   * @return the boolean value as an object
   */
  public static Boolean getNullableBoolean(boolean b) {
    return (b ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Get a nullable boolean value
   * 
   * @param s
   *          the boolean string, or null
   * @return the boolean value, or null if the string is null
   */
  public static Boolean getNullableBoolean(String s) {
    // Only null maps to null; the empty string gives FALSE.
    return (s == null ? null : (getBoolean(s) ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * Check if two boolean values are equal. False is returned when one of the boolean value is null.
   * 
   * @param a
   *          the first boolean value
   * @param b
   *          the second boolean value
   * @return true if the values are not null and equal, else false
   */
  public static boolean equal(Boolean a, Boolean b) {
    // A null on either side gives false, even when both are null.
    return (a != null && b != null) ? a.booleanValue() == b.booleanValue() : false;
  }

  /**
   * Check if two boolean values are not equal. False is returned when one of the boolean value is null.
   * 
   * @param a
   *          the first boolean value
   * @param b
   *          the second boolean value
   * @return true if the values are not null and not equal, else false
   */
  public static boolean notEqual(Boolean a, Boolean b) {
    // Also false when only one side is null, so notEqual is not the negation of equal.
    return (a != null && b != null) ? a.booleanValue() != b.booleanValue() : false;
  }
}
