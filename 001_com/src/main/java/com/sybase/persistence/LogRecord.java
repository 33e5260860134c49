package com.sybase.persistence;

import java.sql.Timestamp;

/**
 * A log record of the package, stored as an entity; the generated LogRecordImpl implements it.
 * Its level is one of the {@link LogLevel} values; its code is the status of the operation it
 * reports (200 for success).
 */
public interface LogRecord {

	/**
	 * One of LogLevel.TRACE (1) through LogLevel.FATAL (6).
	 */
	void setLevel(int level);

	String getMessage();

	void setMessage(String message);

	Timestamp getTimestamp();

	void setTimestamp(Timestamp timestamp);

	/**
	 * 200 when the reported operation succeeded.
	 */
	int getCode();

	String getOperation();

	void save();

	void delete();
}
