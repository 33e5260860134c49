/*
 * Unchecked exception that carries only a message string.
 */
package com.sybase.afx.util;

public class UnsupportedLockTypeException extends RuntimeException {

	public UnsupportedLockTypeException(String message) {
		super(message);
	}
}
