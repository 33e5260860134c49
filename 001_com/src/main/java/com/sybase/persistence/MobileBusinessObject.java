/*
 * Extends BusinessObject with calls for pending changes, created and updated flags, and the
 * object's log records.
 */
package com.sybase.persistence;

import com.sybase.collections.GenericList;

public interface MobileBusinessObject extends BusinessObject {

	void submitPending();

	void cancelPending();

	boolean isCreated();

	boolean isUpdated();

	boolean isPending();
	
	GenericList<LogRecord> getLogRecords();
}
