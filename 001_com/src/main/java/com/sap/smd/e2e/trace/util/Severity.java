/*
 * Integer severity levels from ALL (0) to FATAL (600), rising in steps of 100.
 */
package com.sap.smd.e2e.trace.util;

/** 
 * Enumeration class for Severity levels
 * 
 *
 */
public interface Severity
{
    public static final int ALL = 0;
    public static final int DEBUG = 100;
    public static final int PATH = 200;
    public static final int INFO = 300;
    public static final int WARNING = 400;
    public static final int ERROR = 500;
    public static final int FATAL = 600;

}
