/*
 * Mutable int holder; initIndex sets the value and returns the same instance for chaining.
 */
package com.sybase.afx.json;

public class TokenIndex    {
    
	private int __index;

	public TokenIndex initIndex(int _index) {
		setIndex(_index);
		return this;
	}
	public int getIndex() {
		return __index;
	}
	public void setIndex(int _index) {
		__index = _index;
	}

	public TokenIndex finishInit() {
		return this;
	}
    
}
