/*
 * Carries the figures of one synchronization status report: a state code, the connection, the
 * current MBO name, object names, and byte and row counts in each direction. All values come in
 * through the constructor and are read back through getters; there are no setters.
 */
package com.sybase.persistence;

public class ObjectSyncStatusData {
	private String currentMBO;
	private int mobileApplicationCount;
	private int mobileApplicationIndex;
	private Connection connection;
	private String[] objectNames;
	private long receivedByteCount;
	private int receivedRowCount;
	private long sentByteCount;
	private int sentRowCount;
	private int syncStatusState;

	/**
	 * Arguments are stored as given, with no checks for null or for negative counts.
	 */
	public ObjectSyncStatusData(int syncStatusState, Connection connection, String currentMBO, String[] objectNames, long receivedByteCount, int receivedRowCount, long sentByteCount, int sentRowCount) {
		this.syncStatusState = syncStatusState;
		this.connection = connection;
		this.currentMBO = currentMBO;
		this.objectNames = objectNames;
		this.receivedByteCount = receivedByteCount;
		this.receivedRowCount = receivedRowCount;
		this.sentByteCount = sentByteCount;
		this.sentRowCount = sentRowCount;
	}
	
	/**
	 * Returns currentMBO, the same value as getCurrentMBO.
	 */
	public String getApplicationName() {
		return currentMBO;
	}
	
	public String getCurrentMBO() {
		return currentMBO;
	}
	
	public int getMobileApplicationCount() {
		return mobileApplicationCount;
	}
	
	public int getMobileApplicationIndex() {
		return mobileApplicationIndex;
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public int getSyncStatusState() {
		return syncStatusState;
	}
	
	/**
	 * Returns the constructor's array itself, so edits to it by either side are shared.
	 */
	public String[] getObjectNames() {
		return objectNames;
	}
	
	public long getReceivedByteCount() {
		return receivedByteCount;
	}

	public int getReceivedRowCount() {
		return receivedRowCount;
	}

	public long getSentByteCount() {
		return sentByteCount;
	}

	public int getSentRowCount() {
		return sentRowCount;
	}
}
