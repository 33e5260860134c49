/*
 * Exception carrying an error code and an optional name string; 22100 is the code it defines. Both
 * constructors call _init last, which does nothing here and can be overridden by subclasses.
 */
package com.sybase.persistence;

import com.sybase.mobile.BaseException;

public class NoSuchAttributeException extends com.sybase.mobile.BaseException {
	public static final int NO_SUCH_ATTRIBUTE = 22100;

	private java.lang.String __name;
	
	public NoSuchAttributeException(int errorCode, java.lang.String name) {
		super(errorCode);
        this.setName(name);
        _init();
	}

        public java.lang.String getName()
        {
          return __name;
        }
        public void setName(java.lang.String _name)
        {
          __name = _name;
        }

	public NoSuchAttributeException(int errorCode) {
		super(errorCode);
        _init();
	}

    protected void _init() {
    }
}
