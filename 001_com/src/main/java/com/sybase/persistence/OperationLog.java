/*
 * Presents a LogRecord's fields as status, message, operation and date, and deletes that record on
 * delete.
 */
package com.sybase.persistence;

import java.util.Date;

public class OperationLog {
	private LogRecord log;
	
	OperationLog(LogRecord log)
	{
		this.log = log;
	}
	
	public String getStatus()
	{
		// Only code 200 gives SUCCESS; any other code, for example 500, gives FAIL.
		return log.getCode() == 200 ? "SUCCESS" : "FAIL";
	}
	
	public String getMessage()
	{
		return log.getMessage();
	}
	
	public String getOperationName()
	{
		return log.getOperation();
	}
	
	
	public java.util.Date getCreatedDate()
	{
		return log.getTimestamp();
	}
	
	public void delete()
	{
		log.delete();
	}
}
