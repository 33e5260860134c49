/*
 * Base for synchronization groups. Its getInstance factory returns the MBS implementation when the
 * context's sync type is MBS, and the RBS implementation for any other sync type.
 */
package com.sybase.sup.client.persistence;

import com.sybase.persistence.SynchronizationGroup;

public abstract class SynchronizationGroupImpl implements SynchronizationGroup {
	protected DatabaseDelegate _delegate;

	public static SynchronizationGroup getInstance(String name, DatabaseDelegate delegate) {
		ContextRepository.SyncType syncType = ContextRepository.getInstance().getSyncType();		
		if (syncType == ContextRepository.SyncType.MBS) { 
			return new MbsSynchronizationGroupImpl(name, delegate);
		}
		return new RbsSynchronizationGroupImpl(name, delegate);
	}
}
