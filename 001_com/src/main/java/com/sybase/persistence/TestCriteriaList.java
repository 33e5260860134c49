package com.sybase.persistence;

import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;

/**
 * A collection of {@link com.sybase.persistence.TestCriteria} objects.
 */
public class TestCriteriaList extends ArrayList<TestCriteria> {
    public TestCriteriaList () {
        super() ;
    }
    
    public TestCriteriaList (int n) {
        super(n) ;
    }
    
    /**
     * Adds TestCriteria to the List.
     * 
     * @param tc
     * @return Self
     */
    public TestCriteriaList _add (TestCriteria tc) {
        // Returns this list so several criteria can be chained in one expression.
        add(tc) ;
        return this ;
    }
    
    /**
     * Returns TestCriteria at a given position.
     * 
     * @param index 0-based.
     * @return TestCriteria at index.
     */
    public TestCriteria item (int index) {
        return super.get(index) ;
    }
    
    /**
     * Returns a TestCriteriaList whose elements are taken of "this" TestCriteriaList.
     * 
     * @param skip Number of elements to skip.
     * @param take Number of elements to take.
     * @return TestCriteria[list] that contains only taken elements.
     */
	public TestCriteriaList items (int skip, int take) {
		// Capacity is sized to take, so a negative take makes the ArrayList constructor throw
		// before anything is copied.
		TestCriteriaList list = new TestCriteriaList(take) ;
		ListUtil.addAll(list, this, skip, take) ;
		return list ;
	}
	
	/**
	 * Removes the element at a given position.
	 * 
	 * @param index 0-based.
	 * @see java.util.List#remove(int)
	 */
	public void removeElementAt (int index) {
		remove(index) ;
	}
	
	/**
     * Replaces the element at a given position.
     * 
     * @param x to insert at index.
     * @param index 0-based.
     * @see java.util.List#set(int, Object)
     */
	public void setElementAt (TestCriteria x, int index) {
	    set(index, x) ;
	}
}
