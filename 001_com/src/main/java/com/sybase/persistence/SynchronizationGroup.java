package com.sybase.persistence;

/**
 * A synchronization group (publication) of the package, with its push settings.
 */
public interface SynchronizationGroup {

	String getName();

	boolean getAdminLock();

	boolean getEnableSIS();

	void setEnableSIS(boolean enable);

	int getInterval();

	/**
	 * The change takes effect only after save().
	 */
	void setInterval(int interval);

	/**
	 * Stores the settings changed by the setters.
	 */
	void save();
}
