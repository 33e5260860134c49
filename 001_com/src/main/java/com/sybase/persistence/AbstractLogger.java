package com.sybase.persistence;

import com.sybase.afx.util.DateTimeUtil;

/**
 * <br>
 * The AbstractLogger is an abstract logger record implementation to be used as base for custom logging backends. 
 * <br>
 * 
 * Encapsulates the basic log operations (default implementations) for persisting a log record.
 * 
 * @see LogRecord
 * @see LogLevel
 */
public abstract class AbstractLogger implements Logger
{
	
	/**
	 * Defaults to 0, so unless set, every level from trace (1) up passes isLogable.
	 */
	private int __logLevel;
	
	public AbstractLogger ( ) {
	}
	
	/**
	 * returns the logging level
	 */	
	public int getLogLevel() {
		return __logLevel;
	}
	/**
	 * sets the logging level. All log statements with a level lower than this level are ignored
	 */
	public void setLogLevel(int ___logLevel) {
		__logLevel = ___logLevel;
	}
	
	/**
	 * creates and saves a new log record based on the provided level and message.
	 * @param level the level of the new log record
	 * @param message the message of the new log record
	 * @return the newly created log record
	 */
	public LogRecord newLogRecord(int level, String message) {
		LogRecord log = createRealLogRecord();
		log.setLevel(level);
		log.setMessage(message);
		log.setTimestamp(DateTimeUtil.now());
		log.save();
		return log;
	}
	
	/**
	 * Writes the supplied message to the log file at fatal level
	 * @param message message text to log
	 */	
	public void fatal(String message) {
		// Levels run from 6 for fatal down to 1 for trace, and a higher number means more severe.
		if (isLogable(6)) {
			newLogRecord(6, message);
		}
	}
	/**
	 * Writes the supplied message to the log file at error level
	 * @param message message text to log
	 */
	public void error(String message) {
		if (isLogable(5)) {
			newLogRecord(5, message);
		}
	}
	/**
	 * Writes the supplied message to the log file at warning level
	 * @param message message text to log
	 */
	public void warn(String message) {
		if (isLogable(4)) {
			newLogRecord(4, message);
		}
	}
	/**
	 * Writes the supplied message to the log file at info level
	 * @param message message text to log
	 */
	public void info(String message) {
		if (isLogable(3)) {
			newLogRecord(3, message);
		}
	}
	/**
	 * Writes the supplied message to the log file at debug level
	 * @param message message text to log
	 */
	public void debug(String message) {
		if (isLogable(2)) {
			newLogRecord(2, message);
		}
	}
	/**
	 * Writes the supplied message to the log file at trace level
	 * @param message message text to log
	 */
	public void trace(String message) {
		if (isLogable(1)) {
			newLogRecord(1, message);
		}
	}	
	
	
	
	/**
	 * check whether a log record with the provided level should be logged or not, i.e. only log messages
	 * with a level not lower than the threshold level.
	 */
	private boolean isLogable (int level) {
		// Logs when the level is at or above the threshold; for example, with the threshold at 4
		// (warn), warn, error and fatal are kept, and info, debug and trace are dropped.
		return LogLevel.compareLevels(level, getLogLevel()) >= 0;
	}
	

	
	//*****************************abstract methods**************************////
	
	/**
	 * returns a new instance of the actual LogRecord implementation class created from a derived class
	 * the real implementation class needs to override this method to return an instance of that class
	 */	
	protected abstract LogRecord createRealLogRecord();

}
