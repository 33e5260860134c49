package com.sybase.persistence;

import com.sybase.collections.GenericList;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.sup.client.persistence.EntityDelegate;

import java.util.List;

/**
 * Base persistence class for any entity that is not read/write. This class extend the 'readonly' capabilities 
 * to include the support for fetching a entity-download state.
 */
public class AbstractReadOnlyEntity extends AbstractLocalEntity {

	
	
	/**
	 * Returns the download state of this entity, or null if none exists.
	 * Only applicable to entities with a single key attribute.
	 */
	public AbstractLocalEntity i_getDownloadState()
	{
		AbstractLocalEntity _downloadState = null;
		// Key values are read from this instance, so the download copy is matched on the same key.
		List<AttributeMetaData> keys = ((EntityMetaData) getClassMetaData()).getKeyAttributes();
		String[] keyAttributes = new String[keys.size()];
		Object[] keyValues = new Object[keys.size()];
		// only entities with a single PK field are being searched at this time.
		if(keyAttributes.length != 1){
			PersistenceException pe = new PersistenceException(21109, "findEntityWithKey(Object) only applicable for single-key Entity!");
			throw pe;
		}

		for (int i = 0; i < keyAttributes.length; i++) {
			keyAttributes[i] = keys.get(i).getName();
			keyValues[i] = this.getAttributeValue(keys.get(i));
		}
		// Only rows in the DOWNLOAD state are searched, so the result is the downloaded copy, not
		// this entity.
		GenericList  list = ((EntityDelegate)getEntityDelegate()).findEntities(keyAttributes, keyValues, EntityDelegate.EntityState.DOWNLOAD) ;
		int size = list.size();
		// An empty result gives null, one row gives that entity, and two or more rows throw 21110.
		if(size == 1){
			_downloadState = (AbstractLocalEntity) list.get(0);
		}else if(size == 0){
			// not found
			_downloadState = null;
			
		}else{
			// Duplicates : should never be the case
			throw new PersistenceException(21110, "Multiple download state found!");
		}
		return _downloadState;
	}
	
}
