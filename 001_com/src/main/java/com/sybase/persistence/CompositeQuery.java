/*
 * Combines a list of Query objects under one set operator, one of the UNION, UNION_ALL, EXCEPT or
 * INTERSECT codes; the init methods set a field and return this for chaining.
 */
package com.sybase.persistence;

import com.sybase.collections.GenericList;

public class CompositeQuery extends Query
{
	public static final int UNION = 0;
	public static final int UNION_ALL = 1;
	public static final int EXCEPT = 2;
	public static final int INTERSECT = 3;
	
	public int getOperator () {
		return __operator;
	}
	
	public void setOperator(int operator) {
		__operator = operator;
	}
	
	public GenericList<Query> getQueries () {
		return __queries;
	}
	
	public void setQueries(GenericList<Query> queries) {
		__queries = queries;
	}
	
	public CompositeQuery initOperator(int operator){
		setOperator(operator);
		return this;
	}
	
	public CompositeQuery initQueries(GenericList<Query> queries){
		setQueries(queries);
		return this;
	}	
	
	/**
	 * Defaults to 0, which equals UNION.
	 */
	private int __operator;
	/**
	 * Starts as an empty list, so getQueries returns non-null until setQueries is given null.
	 */
	private GenericList<Query> __queries = new GenericList<Query>();
}
