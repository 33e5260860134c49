package com.sybase.persistence;

/**
 * <br>
 * An interface for standard business object. This is the interface that all
 * business objects are expected to have. Methods that are not generally
 * applicable to all business objects such as read() is not part of this
 * interface.
 * <br>
 */
public interface BusinessObject
{
	/**
	 * Create the business object. The business object must not have been
	 * deleted.
	 */
	public void create();
	
	/**
	 * Remove the business object from persistent storage
	 */
	public void delete();
	
	/**
	 * Return true if this business object has been deleted from persistent
	 * storage.
	 */
	public boolean isDeleted();
	
	/**
	 * Return true if this business object has uncommitted changes.
	 */
	public boolean isDirty();
	
	/**
	 * Return true if this business object has not been created (that is, has
	 * not been written to disk).
	 */
	public boolean isNew();
	
	/**
	 * Refresh the business object with the latest persisted data.
	 */
	public void refresh();
	
	/**
	 * Save a new or an existing object.
	 */
	public void save();
	
	/**
	 * Commit in-memory changes for the business objects to the database. Note this will
	 * not commit it immediately. Subsequent call to refresh() should get the
	 * updated data.
	 */
	public void update();
	
	/**
	 * Returns the key in String format (no key delimiters are added). This can
	 * be used for client side to save the key and later to use it for find() or
	 * load(). Note that no datatype conversion is done, so each data element is
	 * converted to String according to some standard conversion rules. For
	 * complicated keys, this may not work correctly. Also note that since key
	 * delimiters are not used in the String format, key component with only
	 * spaces followed by another component would end up with that component
	 * forever missing.
	 */
	public String keyToString ();
	
	public void copyAll(Object to);
}
