/*
 * Writes every log record to System.err as one line of the form "location - method: message", with
 * no severity filtering: canLog accepts every level, so each call prints and each be* query
 * returns true. Calls with a params array first replace each {i} placeholder with the text of
 * params[i]. Calls carrying a Throwable print its stack trace right after the record. The severity
 * reaches the write methods but is never printed.
 */
package com.sap.smd.e2e.trace.util;

import java.util.regex.Matcher;

/**
 * Logger implementation that writes to system.err
 *
 */
public class DefaultLogger implements ILog
{
	private final String _locationName;

	private boolean canLog(int sev) {
		// Returns true for every severity, including values outside the Severity constants.
		return true;
	}

	private void writeRecord(int severity, String record) {
		System.err.println( record );
	}

	private void writeExceptionRecord(int severity, String record,
			Throwable t) {
		System.err.println( record );
		// t must be non-null; its trace follows the record on the same stream.
		t.printStackTrace(System.err);

	}
	
	public DefaultLogger(Class locationName)
	{
		// The location is the fully qualified class name.
		_locationName = locationName.getName();
	}

	public DefaultLogger(String locationName)
	{
		_locationName = locationName;
	}

	@Override
    public void debugT(String method, String message, Object[] params) 
	{
		if (canLog(Severity.DEBUG))
			writeRecord(Severity.DEBUG, getFormattedMessage(method, message, params));
	}

	@Override
    public  void debugT(String method, String message) 
	{
		if (canLog(Severity.DEBUG))
			writeRecord(Severity.DEBUG, getFormattedMessage(method, message));
	}

	@Override
    public   void errorT(String method, String message, Object[] params) 
	{
		if (canLog(Severity.ERROR))
			writeRecord(Severity.ERROR, getFormattedMessage(method, message, params));
	}

	@Override
    public   void errorT(String method, String message) 
	{
		if (canLog(Severity.ERROR))
			writeRecord(Severity.ERROR, getFormattedMessage(method, message));
	}

	@Override
    public   void fatalT(String method, String message, Object[] params) 
	{
		if (canLog(Severity.FATAL))
			writeRecord(Severity.FATAL, getFormattedMessage(method, message, params));
	}

	@Override
    public  void fatalT(String method, String message) 
	{
		if (canLog(Severity.FATAL))
			writeRecord(Severity.FATAL, getFormattedMessage(method, message));
	}

	@Override
    public   void infoT(String method, String message, Object[] params) 
	{
		if (canLog(Severity.INFO))
			writeRecord(Severity.INFO, getFormattedMessage(method, message, params));
	}

	@Override
    public   void infoT(String method, String message) 
	{
		if (canLog(Severity.INFO))
			writeRecord(Severity.INFO, getFormattedMessage(method, message));
	}

	@Override
    public   void traceThrowableT(int severity, String method, String message, Object[] params, Throwable t) 
	{
		if (canLog(severity))
			writeExceptionRecord(severity, getFormattedMessage(method, message, params), t);
	}

	@Override
    public  void traceThrowableT(int severity, String method, String message, Throwable t) 
	{
		if (canLog(severity))
			writeExceptionRecord(severity, getFormattedMessage(method, message), t);
	}

	@Override
    public void reportError(int severity, String method, String message, Object[] params, Throwable t)
	{
		
		if (canLog(severity))
			writeExceptionRecord( severity, getFormattedMessage(method, message, params), t);
	}
	
	@Override
    public void reportError(int severity, String method, String message, Throwable t)
	{
		if (canLog(severity))
			writeExceptionRecord( severity, getFormattedMessage(method, message), t);
	}	
	
	@Override
    public  void warningT(String method, String message, Object[] params)
	{
		if (canLog(Severity.WARNING))
			writeRecord(Severity.WARNING, getFormattedMessage(method, message, params));
	}

	@Override
    public  void warningT(String method, String message)
	{
		if (canLog(Severity.WARNING))
			writeRecord(Severity.WARNING, getFormattedMessage(method, message));
	}

	@Override
    public boolean beDebug()
	{
		return canLog(Severity.DEBUG);
	}

	@Override
    public boolean beInfo()
	{
		return canLog(Severity.INFO);
	}

	@Override
    public boolean beWarning()
	{
		return canLog(Severity.WARNING);
	}

	@Override
    public boolean beError()
	{
		return canLog(Severity.ERROR);
	}

	@Override
    public boolean beFatal()
	{
		return canLog(Severity.FATAL);
	}

	private String getFormattedMessage(String method, String message)
	{
		StringBuffer sb = new StringBuffer(_locationName);
		// With a null method this still prints the word null, unlike the params version, which
		// drops the prefix; e.g. "Loader - init: done".
		sb.append(" - ").append(method).append(": ").append(message);
		return sb.toString();
	}
	
	private String getFormattedMessage(String method, String message, Object[]  params)
	{
		// params must be non-null; an empty array leaves the message unchanged.
		int len = params.length;
		// Placeholders are replaced in index order on the running message, so text from params[0]
		// that contains "{1}" is itself replaced in the next pass; "{0} of {1}" with ["a", null]
		// gives "a of null".
		for (int i = 0; i < len; i++) {
			Object o = params[i];
			String param;
			// A null parameter is substituted as the text null.
			if( o != null )
				param = o.toString();
			else
				param = "null";
			// replaces the placeholder {i} with the parameter text taken literally
			message = message.replaceAll(new StringBuffer("\\{").append(i).append("\\}").toString(), Matcher.quoteReplacement(param));
		}
		
		StringBuffer sb = new StringBuffer();
		// Without a method name, the location prefix is left out and only the substituted message
		// is returned.
		if (method != null) 
		{
			sb.append(_locationName);
			sb.append(" - ").append(method).append(": ");
		}
		sb.append(message);
		return sb.toString();
	}
}
