/*
 * Looks up message text by integer key, optionally with a fallback value.
 */
package com.sybase.mobile.framework;

public interface ExceptionMessageService {	
	String getMessage(int key);
	String getMessage(int key, String defaultValue);	
}
