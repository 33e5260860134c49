package com.sybase.afx.ulj;

/**
 *
 * This interface is implemented by a class that wants to be notified of the application sync status.
 * 
 */
public interface ISyncStatusListener {
	 
   /**
    * Called with the application's sync status data.
    */
   public boolean applicationSyncStatus(ApplicationSyncStatusData syncStatus); 
   
}
