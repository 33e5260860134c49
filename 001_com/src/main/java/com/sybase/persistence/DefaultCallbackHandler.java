package com.sybase.persistence;

import com.sybase.collections.GenericList;

/**
 * The callback handler used until the application registers its own, and the base to extend for
 * one. It does nothing, and its onSynchronize answer (1) lets each synchronization go on; an
 * answer of 0 would put it off.
 */
public class DefaultCallbackHandler implements CallbackHandler {

	@Override
	public int onSynchronize(GenericList<SynchronizationGroup> groups, SynchronizationContext context) {
		// The answer ignores both the groups and the context's status, so every synchronization
		// goes on; override this to return 0 and put one off.
		return 1;
	}

	/**
	 * Does nothing; a subclass that still overrides this gets no behaviour from here.
	 */
	@Override
	@Deprecated
	public void onSynchronizeFailure(GenericList<SynchronizationGroup> groups) {
	}

	@Override
	@Deprecated
	public void onSynchronizeSuccess(GenericList<SynchronizationGroup> groups) {
	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onLoginFailure() {
	}

	@Override
	public void onSubscribeSuccess() {
	}

	@Override
	public void onSubscribeFailure() {
	}

	@Override
	public void onUnsubscribeSuccess() {
	}

	@Override
	public void onUnsubscribeFailure() {
	}

	/**
	 * The data is neither read nor kept, so an import reaches the application only through an
	 * override.
	 */
	@Override
	public void onImport(Object data) {
	}

	@Override
	public void onReplayFailure(Object error) {
	}

	@Override
	public void onReplaySuccess(Object lastID) {
	}

	@Override
	public void onSearchFailure(Object args) {
	}

	@Override
	public void onSearchSuccess(Object args) {
	}

	@Override
	public void onMessageException(Exception ex) {
	}

	@Override
	public void onTransactionCommit() {
	}

	@Override
	public void onTransactionRollback() {
	}

	@Override
	@Deprecated
	public void onResetSuccess() {
	}

	@Override
	public void onRecoverSuccess() {
	}

	@Override
	public void onRecoverFailure() {
	}

	@Override
	public void onSubscriptionEnd() {
	}

	@Override
	public void onImportSuccess() {
	}

	@Override
	public void beforeImport(Object data) {
	}

	/**
	 * Both build IDs are ignored; override this and afterSchemaUpgrade to migrate application data
	 * around an upgrade.
	 */
	@Override
	public void beforeSchemaUpgrade(int previousBuildID, int currentBuildID) {
	}

	@Override
	public void afterSchemaUpgrade(int previousBuildID, int currentBuildID) {
	}

	@Override
	public void onSuspendSubscriptionSuccess() {
	}

	@Override
	public void onSuspendSubscriptionFailure() {
	}

	@Override
	public void onResumeSubscriptionSuccess() {
	}

	@Override
	public void onResumeSubscriptionFailure() {
	}

	/**
	 * Told the progress of a bulk download: current of total.
	 */
	public void onBulkDownloadProgress(int current, long total) {
	}
}
