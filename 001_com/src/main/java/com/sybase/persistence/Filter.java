package com.sybase.persistence;

/**
 * A filter of the deprecated query API; every TestCriteria is one.
 */
@Deprecated
public interface Filter {
}
