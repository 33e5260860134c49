package com.sybase.persistence;

import com.sybase.collections.GenericList;

/**
 * CallbackHandler. 
 * The on*Success and on*Failure methods will be called when the corresponding
 * operation has completed.
 * onSynchronize() will be called in response to a synchronize operation before
 * the actual synchronize process begins.
 * <p>
 */
public interface CallbackHandler
{
	/**
	 * handle a synchronize request
	 * @param groups the GenericList of sync groups
	 * @param context the current synchronization context
	 * @return the result code
	 */
	int onSynchronize(GenericList<SynchronizationGroup> groups, SynchronizationContext context);

	/**
	 * handle the failure of a synchronization request. 
	 * @param groups get the GenericList of sync groups, which is identical to the groups some users specified during the sync
	 */
	@Deprecated
	void onSynchronizeFailure(final GenericList<SynchronizationGroup> groups);

	/**
	 * handle the success of a synchronization request. 
	 * @param groups get the GenericList of sync groups, which is identical to the groups some users specified during the sync
	 */
	@Deprecated
	void onSynchronizeSuccess(final GenericList<SynchronizationGroup> groups);
    

	/**
	 * called when login was successful
	 */
	void onLoginSuccess();

	/**
	 * called when login failed
	 */
	void onLoginFailure();

	/**
	 * called after a subscribe operation 
	 */
	void onSubscribeSuccess();

	/**
	 * called after a subscribe operation failed 
	 */
	void onSubscribeFailure();
	
	/**
	 * called after a unsubscribe operation 
	 */
	void onUnsubscribeSuccess();

	/**
	 * called after a unsubscribe operation failed 
	 */
	void onUnsubscribeFailure();
	
	/**
	 * called after a import operation 
	 * @param data import raw data object
	 */
	void onImport(Object data);

	/**
	 * called after a failed to replay operation
	 * @param error raw data object, usually it represents the failure transactions
	 * 		(e.g. onReplayFailure(GenericList<BaseTransaction>)).
	 */
	void onReplayFailure(Object error);
	
	/**
	 * called after a succeed to replay operation
	 * @param lastID raw data object of last successful transactions
	 * 		(e.g. onReplaySuccess(GenericList<BaseTransaction>)).
	 */
	void onReplaySuccess(Object lastID);
	
	/**
	 * called after a search operation failed
	 * @param args search arguments
	 */
	void onSearchFailure(Object args);
	
	/**
	 * called after a search operation succeeded
	 * @param args search arguments
	 */
	void onSearchSuccess(Object args);

	/**
	 * handle a exception response from the server
	 * @param ex the exception item
	 */
	void onMessageException(Exception ex);
	
	
	/**
	 * called after a commit operation
	 */
	void onTransactionCommit ();
	
	/**
	 * called after a rollback operation
	 */
	void onTransactionRollback ();
	
	/**
	 * called after a reset operation succeded.
	 */
	@Deprecated
	void onResetSuccess ();
	
	/**
	 * called after a recover operation succeded.
	 */
	void onRecoverSuccess ();
	
	/**
	 * called after a recover operation failed.
	 */
	void onRecoverFailure ();

	/**
	 * called after a reset operation succeded or failed.
	 */
	void onSubscriptionEnd ();

    /**
     * called after a import operation succeded.
     */
    void onImportSuccess ();

    /**
     * called before an import occurs
     * @param data import raw data object
     */
    void beforeImport(Object data);
    /**
     * called when KeyValue table values is about to be migrated to EP migration table
     * @param previousBuildID old build identifier for schema
     * @param currentBuildID new build identifer for schema
     */
    void beforeSchemaUpgrade(int previousBuildID, int currentBuildID);
    /**
     * called after EP delta migration is complete.
     * @param previousBuildID
     * @param currentBuildID
     */
    void afterSchemaUpgrade(int previousBuildID, int currentBuildID);
    
    /**
	 * called after a suspend subscription operation 
	 */
	void onSuspendSubscriptionSuccess();

	/**
	 * called after a suspend subscription operation failed 
	 */
	void onSuspendSubscriptionFailure();
	
	/**
	 * called after a resume subscription operation 
	 */
	void onResumeSubscriptionSuccess();

	/**
	 * called after a resume subscription operation failed 
	 */
	void onResumeSubscriptionFailure();
}
