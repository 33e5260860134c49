package com.sybase.persistence;

/**
 * Writes log records at a level; records below the log level are dropped.
 * 
 * @see LogLevel
 */
public interface Logger {

	int getLogLevel();

	/**
	 * With the level at WARN (4), trace, debug and info records are dropped.
	 */
	void setLogLevel(int logLevel);

	void fatal(String message);

	void error(String message);

	void warn(String message);

	void info(String message);

	void debug(String message);

	void trace(String message);
}
