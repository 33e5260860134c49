package com.sybase.reflection;

/**
 * Classes which has ClassMetaData interface implemented
 */
public interface ClassWithMetaData {
    /**
     * Returns the metadata describing the implementing object's class.
     */
    ClassMetaData getClassMetaData();
}
