/*
 * Synchronisation group with a fixed name and delegate. Admin lock and SIS are always false, the
 * interval is always 0, and the setters and save do nothing.
 */
package com.sybase.sup.client.persistence;

public class MbsSynchronizationGroupImpl extends SynchronizationGroupImpl
{
    private String _name;

    /**
     * _delegate is a field of the parent class.
     */
    protected MbsSynchronizationGroupImpl(String name, DatabaseDelegate delegate)
    {
        _delegate = delegate;
        _name = name;
    }

    @Override
    public boolean getAdminLock()
    {
        return false;
    }

    @Override
    public boolean getEnableSIS()
    {
        return false;
    }

    @Override
    public int getInterval()
    {
        return 0;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public void save()
    {
        return;
    }

    @Override
    public void setEnableSIS(boolean enabled)
    {
        return;
    }

    @Override
    public void setInterval(int aInterval)
    {
        return;
    }
}
