/*
 * Interface for an operation record with text fields for component, attributes, operation,
 * parameters, replay log, exception, remote id and entity key, plus a completed flag; save, delete
 * and saveErrorInfo act on the record.
 */
package com.sybase.persistence;

public interface OperationReplay {
	void delete();
	void save();

	String getComponent();
	String getAttributes();
	String getOperation();
	String getParameters();
	String getReplayLog();
	String getException();
	boolean getCompleted();
	String getRemoteId();
	String getEntityKey();

	void setComponent(String component);
	void setAttributes(String attributes);
	void setOperation(String operation);
	void setParameters(String parameters);
	void setReplayLog(String replayLog);
	void setException(String exception);
	void setCompleted(boolean completed);
	void setRemoteId(String remoteId);
	void setEntityKey(String entityKey);
	void saveErrorInfo();
}
