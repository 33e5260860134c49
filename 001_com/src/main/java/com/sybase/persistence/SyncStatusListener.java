package com.sybase.persistence;

/**
 * Told the progress of a synchronization.
 */
public interface SyncStatusListener {

	/**
	 * @return true to cancel the synchronization
	 */
	boolean objectSyncStatus(ObjectSyncStatusData statusData);
}
