package com.sybase.persistence;

/**
 * The status listener used when the caller gives none: it lets the synchronization go on.
 */
public class DefaultStatusListener implements SyncStatusListener {
	/**
	 * The context is not needed: the outcome reaches the callback handler by other paths.
	 */
	public DefaultStatusListener(SynchronizationContext context) {
	}

	@Override
	public boolean objectSyncStatus(ObjectSyncStatusData statusData) {
		// Returning false never cancels, so every synchronization runs to its end.
		return false;
	}
}
