/*
 * Reentrant read/write lock over a PayloadProvider, in which each granted lock carries one payload
 * from the provider. The state guarded by this object's monitor is the writer flag, the reader
 * count, one entry per owning thread and a FIFO queue of waiting requests. acquireReadLock and
 * acquireWriteLock either grant at once or enqueue an entry and block on that entry's own monitor
 * outside the lock. Once a thread's outermost hold ends, releaseLock calls notifyWaitingThread,
 * which takes the payload for each waiter it serves before waking it. Each acquire needs one
 * matching releaseLock from the same thread.
 */
package com.sybase.afx.util;

import android.util.Log;

import com.sybase.afx.ulj.SqlTrace;
import com.sybase.persistence.ConnectionProfile;

import java.util.Vector;

/**
 * Lock manager of a specific {@link PayloadProvider}, granting read
 * and write access.
 */
public class ReadWriteLockManager implements ReadWriteLock {

	/**
	 * True while a writer holds the lock. While it is set no reader holds the lock, so releaseLock
	 * can tell a writer's release from a reader's by this flag alone.
	 */
	private boolean exclusive;
	/**
	 * Number of distinct threads holding a read lock; reentrant acquisitions do not raise it.
	 */
	private int shared;
	/**
	 * Queued requests in arrival order. Only the head is ever granted, so a blocked head holds
	 * back everything behind it.
	 */
	private Vector _waitingThreads;
	/**
	 * One entry per thread that holds a lock, carrying its payload, lock type and reentry count.
	 */
	private Vector grantedLocks;
	private PayloadProvider payloadProvider;
	private int maxReaders;
	private Thread lastSearchedThread;

	public ReadWriteLockManager(PayloadProvider plp) {
		payloadProvider = plp;
		// Read once: the provider's payload maximum caps concurrent readers and also sizes both
		// vectors.
		maxReaders = payloadProvider.getMaxNumberOfPayloads();
		_waitingThreads = new Vector(maxReaders, maxReaders);
		grantedLocks = new Vector(maxReaders, maxReaders);
	}

	@Override
	public Object acquireReadLock() {
		LockThreadInfo rt;

		synchronized (this) {
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"       ====>  Before Acquire Read Lock   ===   "
								+ "exclusive = " + exclusive + "  shared = "
								+ shared + "    _waitingThreads.size() = "
								+ _waitingThreads.size() + "  Thread ID = "
								+ Thread.currentThread().getId()
								+ "   grantedLocks = " + grantedLocks.size());
			}
			// A thread that already holds any lock, read or write, re-enters at once and gets its
			// existing payload back, without counting as a new reader or queuing.
			if (isLockOwner(Thread.currentThread())) {
				return acquirePayloadForThread(READ_LOCK, Thread.currentThread());
			}
			// New readers queue behind any waiting request so a queued writer is not overtaken.
			// Example: with maxReaders 2 and two readers holding, a third reader queues.
			if (exclusive || _waitingThreads.size() != 0 || shared >= maxReaders) {
				rt = addLastRequestingThread(READ_LOCK);
			} else {
				shared++;
				return acquirePayloadForThread(READ_LOCK, Thread.currentThread());
			}
		}
		// Blocking happens after leaving the monitor so releasing threads can enter it; by the
		// time wait returns, notifyWaitingThread has stored the payload in rt.
		wait(rt);
		return rt.payload;
	}

	@Override
	public Object acquireWriteLock() {
		LockThreadInfo rt;

		synchronized (this) {
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"        ====> Before Acquire Write Lock   ===   "
								+ "exclusive = " + exclusive + "  shared = "
								+ shared + "    _waitingThreads.size() = "
								+ _waitingThreads.size() + "  Thread ID = "
								+ Thread.currentThread().getId()
								+ "   grantedLocks = " + grantedLocks.size());
			}

			// Upgrading a held read lock to a write lock is rejected with an exception instead of
			// queuing behind the caller's own read lock.
			if (isReadLockOwner(Thread.currentThread())) {
				throw new UnsupportedLockTypeException("An upgrade lock is not supported.");
			}

			// Any active reader forces a queue. The current write holder re-enters past the writer
			// flag and the queue, while any other thread queues if a writer holds or anyone is
			// waiting.
			if (shared != 0 || (!isLockOwner(Thread.currentThread()) && (exclusive || _waitingThreads.size() != 0))) {
				rt = addLastRequestingThread(WRITE_LOCK);
			} else {
				exclusive = true;
				return acquirePayloadForThread(WRITE_LOCK, Thread.currentThread());
			}
		}
		wait(rt);
		return rt.payload;
	}

	@Override
	public void releaseLock() {
		synchronized (this) {
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"       ====>  Before Release Lock   =   " + "exclusive = "
								+ exclusive + "  shared = " + shared
								+ "    _waitingThreads = "
								+ _waitingThreads.size() + "  Thread ID = "
								+ Thread.currentThread().getId()
								+ "   grantedLocks = " + grantedLocks.size());
			}

			// State changes and waiters are served only when the caller's outermost hold ends; a
			// reentrant release, or a call from a thread holding nothing, does nothing more.
			if (releasePayloadHeldByThread(Thread.currentThread())) {
				if (exclusive) {
					exclusive = false;
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								">>>> Released Parent WRITE lock ...... Thread ID = "
										+ Thread.currentThread().getId());
					}
				} else {
					shared--;
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								">>>> Released Parent READ lock ...... Thread ID = "
										+ Thread.currentThread().getId());
					}
				}
				if (SqlTrace.getEnabled(getConnectionProfile())) {
					SqlTrace.log(getConnectionProfile(),
							"        Before NotifyWaiting   ===   "
									+ "exclusive = " + exclusive + "  shared = "
									+ shared);
				}
				// Handing off inside the monitor keeps new arrivals from slipping in between the
				// release and the grant.
				notifyWaitingThread();
			}
		}
	}

	@Override
	public void clearPayload() {
		synchronized (this) {
			// The monitor is reentrant, so releaseLock runs within this block. It drops only one
			// level of a nested hold before the provider's clearPayload runs.
			releaseLock();
			payloadProvider.clearPayload();
		}
	}

	private boolean isReadLockOwner(Thread currentThread) {
		LockThreadInfo gl;

		if (grantedLocks.size() > 0) {
			for (int i = 0; i < grantedLocks.size(); i++) {
				gl = (LockThreadInfo) grantedLocks.elementAt(i);
				// Tests the entry's original type, so a writer that re-entered for reading is not
				// a read owner.
				if (gl.lockType == READ_LOCK && gl.associatedThread.equals(currentThread)) {
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(
								getConnectionProfile(),
								"        Thread ID = "
										+ currentThread.getId()
										+ "  <-------- IsReadLockOwner-------->  =  true");
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called from notifyWaitingThread on behalf of a waiting thread, as well as for the caller. An
	 * existing entry for the thread has its count raised and its payload returned; otherwise a
	 * fresh payload from the provider is recorded in a new entry.
	 */
	private Object acquirePayloadForThread(int lockType, Thread currentThread) {
		LockThreadInfo requestingThread;
		LockThreadInfo plu;

		for (int i = grantedLocks.size() - 1; i >= 0; i--) {
			plu = (LockThreadInfo) grantedLocks.elementAt(i);
			if (plu.associatedThread.equals(currentThread)) {
				plu.usageCount++;
				if (lockType == READ_LOCK) {
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(
								getConnectionProfile(),
								"    ------> Acquired Reentrant READ lock ......"
										+ " Thread ID = "
										+ Thread.currentThread().getId());
					}
				} else {
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								"  -------> Acquired Reentrant WRITE lock ......"
										+ " Thread ID = " + Thread.currentThread().getId());
					}
				}
				return plu.payload;
			}
		}
		Object payload = payloadProvider.acquirePayload();
		requestingThread = new LockThreadInfo();
		requestingThread.payload = payload;
		requestingThread.associatedThread = currentThread;
		requestingThread.lockType = lockType;
		grantedLocks.addElement(requestingThread);

		if (lockType == READ_LOCK) {
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), ">>>> Acquired Parent READ lock ......"
						+ " Thread ID = " + Thread.currentThread().getId());
			}
		} else {
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), ">>>> Acquired Parent WRITE lock ......"
						+ " Thread ID = " + Thread.currentThread().getId());
			}
		}
		if (SqlTrace.getEnabled(getConnectionProfile())) {
			SqlTrace.log(getConnectionProfile(), "        After Aquire Payload   =   "
					+ "exclusive = " + exclusive + "  shared = " + shared
					+ "    _waitingThreads = " + _waitingThreads.size()
					+ "  Thread ID = " + Thread.currentThread().getId()
					+ "   grantedLocks = " + grantedLocks.size());
		}
		return payload;
	}

	/**
	 * Returns true only when the thread's entry was removed and its payload returned to the
	 * provider; false means a nested hold was only counted down or the thread held nothing.
	 */
	private boolean releasePayloadHeldByThread(Thread currentThread) {
		LockThreadInfo plu;

		for (int i = 0; i < grantedLocks.size(); i++) {
			plu = (LockThreadInfo) grantedLocks.elementAt(i);
			if (plu.associatedThread.equals(currentThread)) {
				if (plu.usageCount > 1) {
					plu.usageCount--;
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								"    -------> Released Reentrant lock ...... Thread ID = "
										+ Thread.currentThread().getId()
										+ "    pl usage count = "
										+ plu.usageCount);
					}
					return false;
				} else {
					payloadProvider.releasePayload(plu.payload);
					grantedLocks.removeElementAt(i);

					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								"        GRANTED  LOCK SIZE after removing the parent "
										+ "=========== " + grantedLocks.size());
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean isLockOwner(Thread currentThread) {
		LockThreadInfo gl;

		if (grantedLocks.size() > 0) {
			for (int i = 0; i < grantedLocks.size(); i++) {
				gl = (LockThreadInfo) grantedLocks.elementAt(i);
				if (gl.associatedThread.equals(currentThread)) {
					lastSearchedThread = gl.associatedThread;
					if (SqlTrace.getEnabled(getConnectionProfile())) {
						SqlTrace.log(getConnectionProfile(),
								"        Thread ID = " + currentThread.getId()
										+ "   <---------IsLockOwner-------->  =  true");
					}
					return true;
				}
			}
		}
		return false;
	}

	private LockThreadInfo addLastRequestingThread(int lockType) {

		LockThreadInfo rt = new LockThreadInfo();
		rt.lockType = lockType;

		rt.associatedThread = Thread.currentThread();
		_waitingThreads.addElement(rt);
		if (SqlTrace.getEnabled(getConnectionProfile())) {
			SqlTrace.log(getConnectionProfile(), "        Thread ID = "
					+ Thread.currentThread().getId() + "  requested for  "
					+ (lockType == READ_LOCK ? "READ_LOCK" : "WRITE_LOCK")
					+ "    added to wait queue");
		}
		return rt;
	}

	private void notifyWaitingThread() {
		LockThreadInfo rt;

		// Serves the queue head repeatedly. Consecutive readers are granted while no writer holds
		// and the cap allows, a writer only when nothing is held, and at most one writer per pass.
		// Example: after a writer releases with maxReaders 5, queue R, R, W, R grants both
		// readers, then stops at W since shared is 2, leaving the last R waiting too.
		while (_waitingThreads.size() != 0) {
			rt = (LockThreadInfo) _waitingThreads.elementAt(0);

			synchronized (rt) {
				switch (rt.lockType) {
				case READ_LOCK:
					if (!exclusive && shared < maxReaders) {
						shared++;
						// Setting the flag under rt's monitor before notify means a waiter that
						// has not yet reached rt.wait sees it and skips waiting, so no wakeup is
						// lost.
						rt.alreadyNotified = true;
						_waitingThreads.removeElementAt(0);
						rt.payload = acquirePayloadForThread(READ_LOCK, rt.associatedThread);

						if (SqlTrace.getEnabled(getConnectionProfile())) {
							SqlTrace.log(getConnectionProfile(),
									"        ====> After Notify READ Lock   ===   " + "exclusive = "
											+ exclusive + "  shared = " + shared
											+ "    _waitingThreads.size() = " + _waitingThreads.size()
											+ "  Thread ID = " + rt.associatedThread.getId()
											+ "   grantedLocks = " + grantedLocks.size());
						}
						rt.notify();
						break;
					} else {
						return;
					}
				case WRITE_LOCK:
					if (shared == 0 && !exclusive) {
						exclusive = true;
						rt.alreadyNotified = true;
						_waitingThreads.removeElementAt(0);
						rt.payload = acquirePayloadForThread(WRITE_LOCK, rt.associatedThread);

						if (SqlTrace.getEnabled(getConnectionProfile())) {
							SqlTrace.log(getConnectionProfile(),
									"        ====> After Notify WRITE Lock   ===   " + "exclusive = "
											+ exclusive + "  shared = " + shared
											+ "    _waitingThreads.size() = " + _waitingThreads.size()
											+ "  Thread ID = " + rt.associatedThread.getId()
											+ "   grantedLocks = " + grantedLocks.size());
						}
						rt.notify();
					}
					return;
				default:
					break;
				}
			}
		}
	}

	private void wait(LockThreadInfo rt) {
		synchronized (rt) {
			// Looping on the flag guards against spurious wakeups. Interrupts are logged and
			// waiting resumes, so an interrupted thread still waits for its grant.
			while (!rt.alreadyNotified) {
				try {
					rt.wait();
				} catch (InterruptedException ignore) {
					Log.d(ReadWriteLockManager.class.getName(), "wait", ignore);
				}
			}
		}
	}

	@Override
	public ConnectionProfile getConnectionProfile() {
		return payloadProvider.getConnectionProfile();
	}
}
