package com.sybase.persistence;

import com.sybase.collections.GenericList;

/**
 * The joins of a query, in the order they are written.
 */
public class JoinCriteria extends GenericList<JoinCondition> {
}
