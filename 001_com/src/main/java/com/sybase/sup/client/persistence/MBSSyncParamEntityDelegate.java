/*
 * Entity delegate for synchronization parameters that runs beforeSync whenever a parameter object
 * is created, updated or deleted.
 */
package com.sybase.sup.client.persistence;

import com.sybase.reflection.EntityMetaDataEx;

public class MBSSyncParamEntityDelegate extends SyncParamEntityDelegate {

	public MBSSyncParamEntityDelegate(String entityClass, Class clazz,
			EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
		super(entityClass, clazz, metadata, dbDelegate);
	}
	

	@Override
	public void onCreate(AbstractSynchronizationParameters syncParameter) {
		syncParameter.beforeSync();
	}

	@Override
	public void onDelete(AbstractSynchronizationParameters syncParameter) {
        // On delete, beforeSync runs on a new instance made from the class metadata rather than on
        // the deleted object.
        AbstractSynchronizationParameters entity = (AbstractSynchronizationParameters)syncParameter.getClassDelegate().getClassMetaData().createInstance(null);
		entity.beforeSync();
	}

	@Override
	public void onUpdate(AbstractSynchronizationParameters syncParameter) {
		syncParameter.beforeSync();
	}
}
