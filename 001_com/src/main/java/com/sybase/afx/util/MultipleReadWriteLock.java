package com.sybase.afx.util;

import android.util.Log;

import com.sybase.persistence.ConnectionProfile;

import java.util.Vector;

/**
 * Lock of a {@link PayloadProvider} that lets readers and writers run side by side, each thread
 * with a payload of its own. A thread reenters with the payload it holds; a new thread waits only
 * while every payload is out.
 */
public class MultipleReadWriteLock implements ReadWriteLock {

	private PayloadProvider payloadProvider;
	private int maxPayloads;
	private Vector<LockThreadInfo> grantedLocks = new Vector<LockThreadInfo>();

	public MultipleReadWriteLock(PayloadProvider plp) {
		payloadProvider = plp;
		maxPayloads = plp.getMaxNumberOfPayloads();
	}

	@Override
	public Object acquireReadLock() {
		return acquire(READ_LOCK);
	}

	@Override
	public Object acquireWriteLock() {
		return acquire(WRITE_LOCK);
	}

	private synchronized Object acquire(int lockType) {
		// A thread that already holds a grant gets its own payload back, whatever lockType it asks
		// for now.
		LockThreadInfo held = find(Thread.currentThread());
		if (held != null) {
			held.usageCount++;
			return held.payload;
		}
		// Checked again after each wake-up, since notifyAll wakes every waiter and only some may
		// proceed. An interrupt is logged and the wait goes on.
		while (grantedLocks.size() >= maxPayloads) {
			try {
				wait();
			} catch (InterruptedException ignore) {
				Log.d(MultipleReadWriteLock.class.getName(), "wait", ignore);
			}
		}
		LockThreadInfo grant = new LockThreadInfo();
		grant.payload = payloadProvider.acquirePayload();
		grant.associatedThread = Thread.currentThread();
		grant.lockType = lockType;
		grantedLocks.addElement(grant);
		return grant.payload;
	}

	@Override
	public synchronized void releaseLock() {
		LockThreadInfo held = find(Thread.currentThread());
		if (held == null) {
			// A thread without a grant releases nothing.
			return;
		}
		// Only the last release returns the payload and wakes the waiting threads.
		if (held.usageCount > 1) {
			held.usageCount--;
			return;
		}
		grantedLocks.removeElement(held);
		payloadProvider.releasePayload(held.payload);
		notifyAll();
	}

	@Override
	public synchronized void clearPayload() {
		// Releases one use of the caller's grant before the provider clears its payload.
		releaseLock();
		payloadProvider.clearPayload();
	}

	private LockThreadInfo find(Thread thread) {
		for (LockThreadInfo grant : grantedLocks) {
			if (grant.associatedThread.equals(thread)) {
				return grant;
			}
		}
		return null;
	}

	@Override
	public ConnectionProfile getConnectionProfile() {
		return payloadProvider.getConnectionProfile();
	}
}
