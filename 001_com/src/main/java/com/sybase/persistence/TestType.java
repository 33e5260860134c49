package com.sybase.persistence;

/**
 * The type of test (or comparison) used in a TestCriteria object.
 */
public interface TestType {
    /** Test the database column is null. No values given to test created with this type. */
    public static final int IS_NULL     = 1 ;
    /** Test the database column is not null. No values given to test created with this type. */
    public static final int NOT_NULL    = 2 ;
    /** Test the database column is equal to the values given to the test. */
    public static final int EQUAL       = 3 ;
    /** Test the database column is not equal to the values given to the test. */
    public static final int NOT_EQUAL   = 4 ;
    /** Test the database column is LIKE the values given to the test. */
    public static final int LIKE        = 5 ;
    /** Test the database column is not LIKE the values given to the test. */
    public static final int NOT_LIKE    = 6 ;
    /** Legacy. No currently known definition. */
    public static final int MATCH       = 7 ;
    /** Legacy. No currently known definition. */
    public static final int NOT_MATCH   = 8 ;
    /** Less Than. */
    public static final int LESS_THAN   = 9 ;
    /** Less Than or EQUAL. */
    public static final int LESS_EQUAL  = 10 ;
    /** Greater Than. */
    public static final int GREATER_THAN  = 11 ;
    /** Greater Than or EQUAL. */
    public static final int GREATER_EQUAL = 12 ;
    /** Contains the database column contains the value given. Is converted to LIKE '%VALUE%'. */
    public static final int CONTAINS    = 13 ;
    /** Starts With the database column starts with the value given. Is converted to LIKE 'VALUE%'. */
    public static final int STARTS_WITH = 14 ;
    /** Ends With the database column ends with the value given. Is converted to LIKE '%VALUE'. */
    public static final int ENDS_WITH   = 15 ;
    /** Not. Negates a single TestCriteria. */
    public static final int NOT         = 19 ;
    /** And. */
    public static final int AND         = 20 ;
    /** Or. */
    public static final int OR          = 21 ;
}
