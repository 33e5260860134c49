/*
 * PersistenceException subtype whose constructor passes an error code and message straight to its
 * parent; 22600 is its code.
 */
package com.sybase.persistence;

public class ObjectNotSavedException extends PersistenceException {
	public static final int OBJECT_NOT_SAVED = 22600;

	private static final long serialVersionUID = 1388351139335893317L;

	
	public ObjectNotSavedException(int errorCode, java.lang.String msg) {
		super(errorCode, msg);
	}

}
