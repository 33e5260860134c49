/*
 * Supplies payload objects, their maximum count and a connection profile; ReadWriteLockManager
 * acquires, releases and clears payloads through it.
 */
package com.sybase.afx.util;

import com.sybase.persistence.ConnectionProfile;

public interface PayloadProvider
{
    public int getMaxNumberOfPayloads();

    public Object acquirePayload();

    public void releasePayload(Object pl);

    public void clearPayload();

    public ConnectionProfile getConnectionProfile();
}
