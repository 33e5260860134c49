/*
 * Entity delegate for the synchronization parameters entity that caches one instance per delegate,
 * looked up by the sync user name. getSynchronizationParameters and reset both synchronize on the
 * delegate, so filling and clearing the cache cannot interleave. Stream import, pending submission
 * and the create, delete and update callbacks do nothing here.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonStreamParser;
import com.sybase.persistence.AbstractEntity;
import com.sybase.reflection.EntityMetaDataEx;

public class SyncParamEntityDelegate extends EntityDelegate {

	public SyncParamEntityDelegate(String entityName, Class entityClass,
			EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
		super(entityName, entityClass, metadata, dbDelegate);
	}

	// Cached sync parameter singleton; the getter never returns null.
	private AbstractSynchronizationParameters _sp = null;

	public AbstractSynchronizationParameters getSynchronizationParameters() {
		synchronized (this) {
			// The lookup runs only on the first call or after reset. A cached entity that has
			// since been deleted is replaced by a new one that has not been saved.
			if (_sp == null) {
				_sp = (AbstractSynchronizationParameters) findEntityWithKey(getDatabaseDelegate().getSyncUsername());
			}
			if ((_sp == null) || _sp.isDeleted()) {
				// The new entity is returned without being persisted.
				_sp = (AbstractSynchronizationParameters) newEntity();
			}
		}
		return _sp;
	}

	public void reset() {
		synchronized (this) {
			_sp = null;
		}
	}

	@Override
	public void streamImportHandler(JsonStreamParser parser) {
	}

	@Override
	public void submitPending(AbstractEntity entity, boolean immediate) {
	}
	
	public void onCreate(AbstractSynchronizationParameters syncParameter){
	}
	
	public void onDelete(AbstractSynchronizationParameters syncParameter){
	}
	
	public void onUpdate(AbstractSynchronizationParameters syncParameter){
	}
}
