package com.sybase.afx.util;

import com.sybase.persistence.ConnectionProfile;

/**
 * ReadWriteLock provides a contract for read / write lock management, mainly used for
 * concurrent data access.
 */
public interface ReadWriteLock
{
    /**
     * Lock type codes stored in each grant and wait record; any other value is never matched when
     * waiters are woken.
     */
    public static final int READ_LOCK = 1;
    public static final int WRITE_LOCK = 2;

    /**
     * Acquire the read access to the underlying {@link PayloadProvider}, granted the write
     * access is not requested or held. Otherwise the caller waits until it is notified.
     */
    public Object acquireReadLock();

    /**
     * Acquire the write access to the underlying {@link PayloadProvider}, granted no read and
     * write access is held. Otherwise the caller waits until it is notified.
     */
    public Object acquireWriteLock();

    /** Release the lock previously granted to the current requester */
    public void releaseLock();

    /**
     * Release the lock held by the current requester and clear the payload of the
     * underlying {@link PayloadProvider}.
     */
    public void clearPayload();

    /** Returns the {@link ConnectionProfile} instance attached to this lock */
    public ConnectionProfile getConnectionProfile();
}
