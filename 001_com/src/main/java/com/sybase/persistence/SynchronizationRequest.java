package com.sybase.persistence;

import com.sybase.collections.GenericList;

/**
 * A background synchronization waiting in a {@link SynchronizationRequestQueue}. Its mode has bit 1
 * for download and bit 2 for a last full download; its status is 1 queued, 2 vetoed by the
 * callback handler, 3 in progress.
 */
public class SynchronizationRequest {
	private Object __context;
	private GenericList<SynchronizationGroup> __syncReqGroups;
	/**
	 * 3 asks for a download that is also the last full download; 0 asks for neither.
	 */
	private int __syncReqMode;
	/**
	 * 0 until set, which is none of the listed statuses.
	 */
	private int __syncReqStatus;

	public Object getContext() {
		return __context;
	}

	public void setContext(Object context) {
		__context = context;
	}

	public GenericList<SynchronizationGroup> getSyncReqGroups() {
		return __syncReqGroups;
	}

	public void setSyncReqGroups(GenericList<SynchronizationGroup> groups) {
		__syncReqGroups = groups;
	}

	public int getSyncReqMode() {
		return __syncReqMode;
	}

	public void setSyncReqMode(int mode) {
		__syncReqMode = mode;
	}

	public int getSyncReqStatus() {
		return __syncReqStatus;
	}

	public void setSyncReqStatus(int status) {
		__syncReqStatus = status;
	}
}
