/*
 * Logging contract for the trace code: each of five levels has a message method with and without
 * an Object[] of parameters, and a be* query reporting whether that level would be written.
 */
package com.sap.smd.e2e.trace.util;

public abstract interface ILog
{
	abstract public void debugT(String method, String message, Object[] params);

	abstract public void debugT(String method, String message);

	abstract public void errorT(String method, String message, Object[] params);

	abstract public void errorT(String method, String message);

	abstract public void fatalT(String method, String message, Object[] params);

	abstract public void fatalT(String method, String message);

	abstract public void infoT(String method, String message, Object[] params);

	abstract public void infoT(String method, String message);

	/**
	 * The Throwable variants take the severity as an int, such as a Severity constant, instead of
	 * naming the level in the method.
	 */
	abstract public void traceThrowableT(int severity, String method, String message, Object[] params, Throwable t);

	abstract public void traceThrowableT(int severity, String method, String message, Throwable t);

	abstract public void reportError(int severity, String method, String message, Object[] params, Throwable t);
	
	abstract public void reportError(int severity, String method, String message, Throwable t);
	
	abstract public void warningT(String method, String message, Object[] params);

	abstract public void warningT(String method, String message);

	abstract public boolean beDebug();

	abstract public boolean beInfo();

	abstract public boolean beWarning();

	abstract public boolean beError();

	abstract public boolean beFatal();

}
