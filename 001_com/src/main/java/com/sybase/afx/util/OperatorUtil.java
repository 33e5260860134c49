/*
 * Static comparison helpers implementing ==, !=, >=, >, <= and < for long, double, Number and
 * String operands, with no shared state. For each operator, the mixed primitive/Number overloads
 * box the primitive and delegate to the Number/Number overload. That overload uses useDouble to
 * pick double arithmetic when either side is a Float or Double, and long arithmetic otherwise. The
 * String overloads use equals or compareTo, so ordering is lexicographic by char value.
 */
package com.sybase.afx.util;

public abstract class OperatorUtil
{
    // ======================================
    // Equals (==)
    // ======================================

    public static boolean equal(long a, long b)
    {
        return a == b;
    }

    public static boolean equal(double a, double b)
    {
        // Plain double comparison follows IEEE rules: NaN is never equal to anything, itself
        // included, and 0.0 equals -0.0.
        return a == b;
    }

    public static boolean equal(long a, Number b)
    {
        // Boxing turns the long into a Long so the Number overload decides the arithmetic; against
        // a Double, 5 and 5.0 are compared as doubles and are equal.
        return equal(Long.valueOf(a), b);
    }

    public static boolean equal(double a, Number b)
    {
        return equal(new Double(a), b);
    }

    public static boolean equal(Number a, long b)
    {
        return equal(a, Long.valueOf(b));
    }

    public static boolean equal(Number a, double b)
    {
        return equal(a, new Double(b));
    }

    public static boolean equal(Number a, Number b)
    {	
        // If either operand is a Float or Double, both are widened to double; otherwise both go
        // through longValue. Example: Integer 3 against Double 3.5 compares 3.0 with 3.5 and
        // returns false, while Integer 3 against Long 3 compares 3 with 3 and returns true. A null
        // operand throws NullPointerException.
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() == b.doubleValue();
        else
            return a.longValue() == b.longValue();
    }

    public static boolean equal(String a, String b)
    {
        // The comparison is by content and case-sensitive; a null first argument throws
        // NullPointerException, while a null second argument just gives false.
        return a.equals(b);
    }

    // ======================================
    // Not Equals (!=)
    // ======================================

    public static boolean notEqual(long a, long b)
    {
        return a != b;
    }

    public static boolean notEqual(double a, double b)
    {
        // With NaN on either side this returns true, the mirror of the matching equal overload.
        return a != b;
    }

    public static boolean notEqual(long a, Number b)
    {
        return notEqual(Long.valueOf(a), b);
    }

    public static boolean notEqual(double a, Number b)
    {
        return notEqual(new Double(a), b);
    }

    public static boolean notEqual(Number a, long b)
    {
        return notEqual(a, Long.valueOf(b));
    }

    public static boolean notEqual(Number a, double b)
    {
        return notEqual(a, new Double(b));
    }

    public static boolean notEqual(Number a, Number b)
    {
        // Uses the same double-or-long choice as equal, so for the same Number operands the result
        // is always the negation of equal.
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() != b.doubleValue();
        else
            return a.longValue() != b.longValue();
    }

    public static boolean notEqual(String a, String b)
    {
        return !a.equals(b);
    }

    // ======================================
    // Greater Equal (>=)
    // ======================================

    public static boolean greaterEqual(long a, long b)
    {
        return a >= b;
    }

    public static boolean greaterEqual(double a, double b)
    {
        // If either value is NaN, this and every other ordering comparison return false.
        return a >= b;
    }

    public static boolean greaterEqual(long a, Number b)
    {
        return greaterEqual(Long.valueOf(a), b);
    }

    public static boolean greaterEqual(double a, Number b)
    {
        return greaterEqual(new Double(a), b);
    }

    public static boolean greaterEqual(Number a, long b)
    {
        return greaterEqual(a, Long.valueOf(b));
    }

    public static boolean greaterEqual(Number a, double b)
    {
        return greaterEqual(a, new Double(b));
    }

    public static boolean greaterEqual(Number a, Number b)
    {
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() >= b.doubleValue();
        else
            return a.longValue() >= b.longValue();
    }

    public static boolean greaterEqual(String a, String b)
    {
        // compareTo orders by UTF-16 char values, so uppercase sorts before lowercase: "Zebra" >=
        // "apple" is false because 'Z' (90) is less than 'a' (97).
        return a.compareTo(b) >= 0;
    }

    // ======================================
    // Greater Than (>)
    // ======================================

    public static boolean greaterThan(long a, long b)
    {
        return a > b;
    }

    public static boolean greaterThan(double a, double b)
    {
        return a > b;
    }

    public static boolean greaterThan(long a, Number b)
    {
        return greaterThan(Long.valueOf(a), b);
    }

    public static boolean greaterThan(double a, Number b)
    {
        return greaterThan(new Double(a), b);
    }

    public static boolean greaterThan(Number a, long b)
    {
        return greaterThan(a, Long.valueOf(b));
    }

    public static boolean greaterThan(Number a, double b)
    {
        return greaterThan(a, new Double(b));
    }

    public static boolean greaterThan(Number a, Number b)
    {
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() > b.doubleValue();
        else
            return a.longValue() > b.longValue();
    }

    public static boolean greaterThan(String a, String b)
    {
        return a.compareTo(b) > 0;
    }

    // ======================================
    // Less Equal (<=)
    // ======================================

    public static boolean lessEqual(long a, long b)
    {
        return a <= b;
    }

    public static boolean lessEqual(double a, double b)
    {
        return a <= b;
    }

    public static boolean lessEqual(long a, Number b)
    {
        return lessEqual(Long.valueOf(a), b);
    }

    public static boolean lessEqual(double a, Number b)
    {
        return lessEqual(new Double(a), b);
    }

    public static boolean lessEqual(Number a, long b)
    {
        return lessEqual(a, Long.valueOf(b));
    }

    public static boolean lessEqual(Number a, double b)
    {
        return lessEqual(a, new Double(b));
    }

    public static boolean lessEqual(Number a, Number b)
    {
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() <= b.doubleValue();
        else
            return a.longValue() <= b.longValue();
    }

    public static boolean lessEqual(String a, String b)
    {
        // A null on either side throws NullPointerException, as in the other compareTo-based
        // overloads.
        return a.compareTo(b) <= 0;
    }

    // ======================================
    // Less Than (<)
    // ======================================

    public static boolean lessThan(long a, long b)
    {
        return a < b;
    }

    public static boolean lessThan(double a, double b)
    {
        return a < b;
    }

    public static boolean lessThan(long a, Number b)
    {
        return lessThan(Long.valueOf(a), b);
    }

    public static boolean lessThan(double a, Number b)
    {
        return lessThan(new Double(a), b);
    }

    public static boolean lessThan(Number a, long b)
    {
        return lessThan(a, Long.valueOf(b));
    }

    public static boolean lessThan(Number a, double b)
    {
        return lessThan(a, new Double(b));
    }

    public static boolean lessThan(Number a, Number b)
    {
        if (useDouble(a) || useDouble(b))
            return a.doubleValue() < b.doubleValue();
        else
            return a.longValue() < b.longValue();
    }

    public static boolean lessThan(String a, String b)
    {
        return a.compareTo(b) < 0;
    }

    // ======================================
    // Helper Methods
    // ======================================

    private static boolean useDouble(Number a)
    {
        // Only Float and Double count as floating types; Integer, Short, Byte, Long and any other
        // Number subclass take the long path, and null returns false here.
        return a instanceof Float || a instanceof Double;
    }
}
