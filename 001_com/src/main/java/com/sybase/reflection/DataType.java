/*
 * Describes the value types of a typed data model: each DataType carries an integer code, a name,
 * a nullability flag, the Java class that holds its values and, for lists, an item type. Instances
 * are built by chaining init methods on a new object, each of which sets one field and returns
 * that same object. As the class loads, its static fields register one entry per named type in a
 * shared name-keyed map, and the nullable variant's name ends in '?'. forName and forType resolve
 * a name or a Java class against that map and fall back to a new unregistered type, while the code
 * alone decides whether a type counts as comparable or aggregatable.
 */
package com.sybase.reflection;

import com.sybase.persistence.BigBinary;
import com.sybase.persistence.BigString;

import java.util.HashMap;
import java.util.Map;

public class DataType {

    public DataType initCode(int _code) {
        setCode(_code);
        return this;
    }
    /**
     * Holds one of the constant codes below for registered and forName types, but forType's
     * fallback stores a class hash code here instead.
     */
    protected int __code;

    public int getCode() {
        return __code;
    }

    public void setCode(int _code) {
        __code = _code;
    }

    public DataType initName(String _name) {
        setName(_name);
        return this;
    }
    /**
     * The name is the registry key, and forName reads a trailing '*' on it as a list of the type
     * named before it.
     */
    protected String __name;

    public String getName() {
        return __name;
    }

    public void setName(String _name) {
        __name = _name;
    }

    public DataType initNullable(boolean _nullable) {
        setNullable(_nullable);
        return this;
    }
    protected boolean __nullable;

    public boolean getNullable() {
        return __nullable;
    }

    public void setNullable(boolean _nullable) {
        __nullable = _nullable;
    }

    /**
     * Sets both the value class and the boxing class to the same class, so initBoxingJavaType must
     * come after this call in a chain, or this call would overwrite it. For Int the chain leaves
     * int.class here and Integer.class as the boxing class.
     */
    public DataType initJavaType(Class<?> javaType) {
        this.__JavaType = javaType;
        this.__BoxingJavaType = javaType;
        return this;
    }
    private Class<?> __JavaType;

    public Class<?> getJavaType() {
        return this.__JavaType;
    }

    public DataType initBoxingJavaType(Class<?> javaType) {
        this.__BoxingJavaType = javaType;
        return this;
    }
    /**
     * Equals __JavaType unless initBoxingJavaType overrides it, which lets forType match a wrapper
     * class against a non-nullable primitive entry. Stays null on types built without
     * initJavaType, such as forName results.
     */
    private Class<?> __BoxingJavaType;

    public Class<?> getBoxingJavaType() {
        return this.__BoxingJavaType;
    }
    
    public DataType initItemType(DataType _itemType)
    {
        setItemType(_itemType);
        return this;
    }
    /**
     * Set only on LIST types built by forName; null on every other type.
     */
    protected DataType __itemType;

    public DataType getItemType()
    {
        return __itemType;
    }

    public void setItemType(DataType _itemType)
    {
        __itemType = _itemType;
    }
    
    /**
     * Filled by newPrimitiveType while the static DataType fields below initialize. Static
     * initializers run in text order, so this map must stay declared above those fields, or
     * newPrimitiveType would find it null.
     */
    private static Map<String, DataType> mPrimaryTypeDict = new HashMap<String, DataType>();
    public static DataType forName(String theName)
    {
        // A registered name returns the one shared instance.
        DataType dt = mPrimaryTypeDict.get(theName);
        if (dt != null) return dt;
        // A trailing '*' denotes a list of the named item type.
        if (theName.endsWith("*")) {
            // For "int*" childName is "int", which resolves to the registered Int, giving a LIST
            // named "int*" with item type Int; "int**" recurses twice and yields a list of lists.
            // Each call builds a new list object and does not add it to the map.
            String childName = theName.substring(0, theName.length() - 1);
            DataType itemType = DataType.forName(childName);
            return new DataType()
                .initCode(LIST)
                .initName(theName)
                .initNullable(true)
                .initItemType(itemType)
                .finishInit()
            ;
        }
        
        // Any other name, including one never registered, becomes a nullable OBJECT type with that
        // name and no Java class.
        return new DataType()
            .initCode(OBJECT)
            .initName(theName)
            .initNullable(true)
            .finishInit();
    }

    public static DataType forType(Class<?> javaType, boolean nullable)
    {
        // A match needs both the class, plain or boxing, and the nullability:
        // forType(Integer.class, false) matches Int through its boxing class, and
        // forType(Integer.class, true) matches Int$. HashMap iteration order is unspecified, so
        // the first matching entry found is returned.
        for (DataType item : mPrimaryTypeDict.values()) {
            if ((item.getJavaType().equals(javaType) || item.getBoxingJavaType().equals(javaType))
                && item.getNullable() == nullable)
            {
                return item;
            }
        }
        // Reached when nothing matches, e.g. forType(int.class, true), since Int is not nullable
        // and Int$ holds Integer.class in both fields. The result takes the class hash code as its
        // code and the class name as its name, and is not added to the map.
        return new DataType()
            .initCode(javaType.hashCode())
            .initName(javaType.getName())
            .initJavaType(javaType)
            .initNullable(nullable)
            ;
    }

    /**
     * Stores the type under its name, replacing any earlier entry with that name, and returns it
     * so the call can initialize a static field.
     */
    private static DataType newPrimitiveType(DataType type) {
        mPrimaryTypeDict.put(type.getName(), type);
        return type;
    }    

    @Override
    public boolean equals(Object o) {
        // Types are equal when code, name and nullability match; Java classes and item types are
        // not compared, so two separate forName("int*") results are equal.
        if (o != null && o instanceof DataType) {
            DataType that = (DataType)o;
            return this.getCode() == that.getCode()
                && this.getName().equals(that.getName())
                && this.getNullable() == that.getNullable();
        }
        else {
            return false;
        }
    }

    public boolean isCompareable() {
        // True for string, binary, char, the numeric codes and the three date and time codes;
        // false for every other code, such as OBJECT, BOOLEAN, LIST, BIG_BINARY and BIG_STRING.
        return this.__code == STRING || this.__code == BINARY
            || this.__code == CHAR
            || this.__code == BYTE || this.__code == SHORT || this.__code == INT
            || this.__code == LONG || this.__code == INTEGER
            || this.__code == DECIMAL || this.__code == FLOAT || this.__code == DOUBLE
            || this.__code == DATE || this.__code == TIME || this.__code == DATE_TIME
        ;
    }

    public boolean canBeAggregated() {
        // Accepts exactly the codes BYTE through DOUBLE, 6 to 13, which leaves out CHAR and the
        // date and time codes that isCompareable accepts.
        return this.__code == BYTE || this.__code == SHORT || this.__code == INT
            || this.__code == LONG || this.__code == INTEGER
            || this.__code == DECIMAL || this.__code == FLOAT || this.__code == DOUBLE
            ;
    }

    /**
     * Returns the object unchanged; forName chains end with it, while forType's fallback and the
     * registry entries leave it out.
     */
    public DataType finishInit() {
        return this;
    }

    /**
     * The registry entries below pass these same numbers as literals to initCode, so a change here
     * must be matched there.
     */
    public static final int VOID = 0;
    public static final int OBJECT = 1;
    public static final int BOOLEAN = 2;
    public static final int STRING = 3;
    public static final int BINARY = 4;
    public static final int CHAR = 5;
    public static final int BYTE = 6;
    public static final int SHORT = 7;
    public static final int INT = 8;
    public static final int LONG = 9;
    public static final int INTEGER = 10;
    public static final int DECIMAL = 11;
    public static final int FLOAT = 12;
    public static final int DOUBLE = 13;
    public static final int DATE = 14;
    public static final int TIME = 15;
    public static final int DATE_TIME = 16;
    public static final int LIST = 17;
    public static final int BIG_BINARY = 18;
    public static final int BIG_STRING = 19;

    /**
     * Most types get a non-nullable entry and a nullable one whose name adds '?' and whose field
     * name adds '$'.
     */
    public static final DataType Object = newPrimitiveType(
        new DataType()
            .initCode(1)
            .initName("object")
            .initJavaType(java.lang.Object.class)
            .initNullable(false)
        ) ;
    public static final DataType Object$ = newPrimitiveType(
        new DataType()
            .initCode(1)
            .initName("object?")
            .initJavaType(java.lang.Object.class)
            .initNullable(true)
        ) ;

    /**
     * Primitive-backed entries hold the primitive class and then set the wrapper as the boxing
     * class; their nullable partners hold the wrapper in both fields.
     */
    public static final DataType Boolean = newPrimitiveType(
        new DataType()
            .initCode(2)
            .initName("boolean")
            .initJavaType(java.lang.Boolean.TYPE)
            .initBoxingJavaType(java.lang.Boolean.class)
            .initNullable(false)
        ) ;
    public static final DataType Boolean$ = newPrimitiveType(
        new DataType()
            .initCode(2)
            .initName("boolean?")
            .initJavaType(java.lang.Boolean.class)
            .initNullable(true)
        ) ;

    public static final DataType String = newPrimitiveType(
        new DataType()
            .initCode(3)
            .initName("string")
            .initJavaType(java.lang.String.class)
            .initNullable(false)
        ) ;
    public static final DataType String$ = newPrimitiveType(
        new DataType()
            .initCode(3)
            .initName("string?")
            .initJavaType(java.lang.String.class)
            .initNullable(true)
        ) ;

    public static final DataType Binary = newPrimitiveType(
        new DataType()
            .initCode(4)
            .initName("binary")
            .initJavaType(byte[].class)
            .initNullable(false)
        ) ;
    public static final DataType Binary$ = newPrimitiveType(
        new DataType()
            .initCode(4)
            .initName("binary?")
            .initJavaType(byte[].class)
            .initNullable(true)
        ) ;

    public static final DataType Char = newPrimitiveType(
        new DataType()
            .initCode(5)
            .initName("char")
            .initJavaType(java.lang.Character.TYPE)
            .initBoxingJavaType(java.lang.Character.class)
            .initNullable(false)
        ) ;
    public static final DataType Char$ = newPrimitiveType(
        new DataType()
            .initCode(5)
            .initName("char?")
            .initJavaType(java.lang.Character.class)
            .initNullable(true)
        ) ;
    public static final DataType Byte = newPrimitiveType(
        new DataType()
            .initCode(6)
            .initName("byte")
            .initJavaType(java.lang.Byte.TYPE)
            .initBoxingJavaType(java.lang.Byte.class)
            .initNullable(false)
        ) ;
    public static final DataType Byte$ = newPrimitiveType(
        new DataType()
            .initCode(6)
            .initName("byte?")
            .initJavaType(java.lang.Byte.class)
            .initNullable(true)
        ) ;

    public static final DataType Short = newPrimitiveType(
        new DataType()
            .initCode(7)
            .initName("short")
            .initJavaType(java.lang.Short.TYPE)
            .initBoxingJavaType(java.lang.Short.class)
            .initNullable(false)
        ) ;
    public static final DataType Short$ = newPrimitiveType(
        new DataType()
            .initCode(7)
            .initName("short?")
            .initJavaType(java.lang.Short.class)
            .initNullable(true)
        ) ;

    public static final DataType Int = newPrimitiveType(
        new DataType()
            .initCode(8)
            .initName("int")
            .initJavaType(java.lang.Integer.TYPE)
            .initBoxingJavaType(java.lang.Integer.class)
            .initNullable(false)
        ) ;
    public static final DataType Int$ = newPrimitiveType(
        new DataType()
            .initCode(8)
            .initName("int?")
            .initJavaType(java.lang.Integer.class)
            .initNullable(true)
        ) ;

    public static final DataType Long = newPrimitiveType(
        new DataType()
            .initCode(9)
            .initName("long")
            .initJavaType(java.lang.Long.TYPE)
            .initBoxingJavaType(java.lang.Long.class)
            .initNullable(false)
        ) ;
    public static final DataType Long$ = newPrimitiveType(
        new DataType()
            .initCode(9)
            .initName("long?")
            .initJavaType(java.lang.Long.class)
            .initNullable(true)
        ) ;

    /**
     * "integer" is backed by BigInteger and has its own code, apart from "int".
     */
    public static final DataType Integer = newPrimitiveType(
        new DataType()
            .initCode(10)
            .initName("integer")
            .initJavaType(java.math.BigInteger.class)
            .initNullable(false)
        ) ;
    public static final DataType Integer$ = newPrimitiveType(
        new DataType()
            .initCode(10)
            .initName("integer?")
            .initJavaType(java.math.BigInteger.class)
            .initNullable(true)
        ) ;

    public static final DataType Decimal = newPrimitiveType(
        new DataType()
            .initCode(11)
            .initName("decimal")
            .initJavaType(java.math.BigDecimal.class)
            .initNullable(false)
        ) ;
    public static final DataType Decimal$ = newPrimitiveType(
        new DataType()
            .initCode(11)
            .initName("decimal?")
            .initJavaType(java.math.BigDecimal.class)
            .initNullable(true)
        ) ;

    public static final DataType Float = newPrimitiveType(
        new DataType()
            .initCode(12)
            .initName("float")
            .initJavaType(java.lang.Float.TYPE)
            .initBoxingJavaType(java.lang.Float.class)
            .initNullable(false)
        ) ;
    public static final DataType Float$ = newPrimitiveType(
        new DataType()
            .initCode(12)
            .initName("float?")
            .initJavaType(java.lang.Float.class)
            .initNullable(true)
        ) ;

    public static final DataType Double = newPrimitiveType(
        new DataType()
            .initCode(13)
            .initName("double")
            .initJavaType(java.lang.Double.TYPE)
            .initBoxingJavaType(java.lang.Double.class)
            .initNullable(false)
        ) ;
    public static final DataType Double$ = newPrimitiveType(
        new DataType()
            .initCode(13)
            .initName("double?")
            .initJavaType(java.lang.Double.class)
            .initNullable(true)
        ) ;

    /**
     * The date, time and dateTime entries use the java.sql Date, Time and Timestamp classes.
     */
    public static final DataType Date = newPrimitiveType(
        new DataType()
            .initCode(14)
            .initName("date")
            .initJavaType(java.sql.Date.class)
            .initNullable(false)
        ) ;
    public static final DataType Date$ = newPrimitiveType(
        new DataType()
            .initCode(14)
            .initName("date?")
            .initJavaType(java.sql.Date.class)
            .initNullable(true)
        ) ;

    public static final DataType Time = newPrimitiveType(
        new DataType()
            .initCode(15)
            .initName("time")
            .initJavaType(java.sql.Time.class)
            .initNullable(false)
        ) ;
    public static final DataType Time$ = newPrimitiveType(
        new DataType()
            .initCode(15)
            .initName("time?")
            .initJavaType(java.sql.Time.class)
            .initNullable(true)
        ) ;

    public static final DataType DateTime = newPrimitiveType(
        new DataType()
            .initCode(16)
            .initName("dateTime")
            .initJavaType(java.sql.Timestamp.class)
            .initNullable(false)
    ) ;
    public static final DataType DateTime$ = newPrimitiveType(
        new DataType()
            .initCode(16)
            .initName("dateTime?")
            .initJavaType(java.sql.Timestamp.class)
            .initNullable(true)
    ) ;

    /**
     * Only a nullable form is registered for this code, under the name "bigBinary?", so
     * forName("bigBinary") finds no entry and returns a nullable OBJECT type instead.
     */
    public static final DataType BigBinary = newPrimitiveType(
        new DataType()
            .initCode(18)
            .initName("bigBinary?")
            .initJavaType(BigBinary.class)
            .initNullable(true)
        ) ;

    /**
     * Registered like BigBinary, nullable only, under the name "bigString?"; forType finds it for
     * BigString.class only when nullable is true.
     */
    public static final DataType BigString = newPrimitiveType(
        new DataType()
            .initCode(19)
            .initName("bigString?")
            .initJavaType(BigString.class)
            .initNullable(true)
        ) ;

}
