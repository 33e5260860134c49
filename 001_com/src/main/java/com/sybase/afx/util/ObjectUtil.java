package com.sybase.afx.util;

public abstract class ObjectUtil {

   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(boolean x) {
      // Returns the shared Boolean constants rather than new instances.
      return x ? Boolean.TRUE : Boolean.FALSE;
   }

   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(char x) {
      return Character.valueOf(x);
   }
   
   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(byte x) {
      return Byte.valueOf(x);
   }
   
   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(short x) {
      return Short.valueOf(x);
   }
   
   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(int x) {
      return Integer.valueOf(x);
   }
   
   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(long x) {
      return Long.valueOf(x);
   }
   
   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(float x) {
      return new Float(x);
   }

   /**
    * <p>
    * Create non-null object from supported scalar value.
    * </p>
    */
   static public Object asObject(double x) {
      return new Double(x);
   }
   
   /**
    * <p>
    * Create non-null object from other supported object type.
    * </p>
    */
   static public Object asObject(Object x) {
      return x;
   }

   /**
    * Compare object values using equals, where either object might be null.
    * 
    * @param arg0
    *           Object to be compared.
    * @param arg1
    *           Object to be compared.
    * @return true if objects are equal, false otherwise. Returns false if
    *         either object is null.
    */
   static public boolean equal(Object arg0, Object arg1) {
      // Relies on arg0's equals, so the result can depend on argument order for asymmetric equals.
      // A null operand gives false.
      return (arg0 != null && arg1 != null && arg0.equals(arg1));
   }

   /**
    * Compare object values for inequality using equals. Returns false if
    * either object is null.
    */
   static public boolean notEqual(Object arg0, Object arg1) {
      // A null operand gives false, so this is not the negation of equal.
      return (arg0 != null && arg1 != null && !arg0.equals(arg1));
   }
   
}
