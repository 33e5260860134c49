package com.sybase.persistence;

/**
 * A ChangeLog is created every time when an object of a synchronized entity type has been changed 
 * by the client. Its changes are reflected as follows:
 * <li>For new entities of synchronized entity type, a new change log with operation type 'I' is created; 
 * <li>For modified entities of synchronized entity type whose pending modification will survive after a 
 * possible cancel operaiton, a new change log with operation type 'U' is created; 
 * <li>For deleted entities of synchronized entity type whose pending deletion will survive after a possible 
 * cancel operation, a new change log with operation type 'D' is created; 
 * 
 * <p/>
 * In many cases, client may want to keep some additional information for future references among different
 * entities participating in delta sync. For example, for ast sync above lineitems, client may want to 
 * establish the link to its corresponding root entity salesorder, which can then be used when generating 
 * outgoing messages, for example, sending out lineitems before salesorder in the outgoing delta message.
 * A ChangeLog provides a mechanism to achieve that. If IsRootEntity flag is set true for a synchronized 
 * entity type, any change log referencing an object of that entity type will provide information such as
 * root entity type id (RootEntityTypeId) and root entity key (RootEntityKey).
 * 
 * Restrictions: Change log can be created only for entities that 
 * <li>are synchronized to the server (IsSync set in EntityInfo)
 * <li>are capable of delta sync (IsDeltaSync set in EntityInfo)
 * 
 */
public interface ChangeLog {
	/**
	 * Entity type of the entity being changed.
	 */
	public int getEntityType();
	
	/**
	 * Surrogate key of the entity being changed.
	 */
	public long getSurrogateKey();
	
	/**
	 * Type of operation performed on the entity.
	 * Possible values are 'I' (Insert), 'U' (Update), 'D' (Delete)
	 */
	public char getOperationType();

	/** 
	 * Root entity type related to this entity in delta sync. For example, its master object or 
	 * master object'master object...
	 */
	public int getRootEntityType();

	
	/** 
	 * Root entity surrogate key related to this entity in delta sync. For example, its master object 
	 * or master object'master object...
	 */
	public long getRootSurrogateKey();
}
