package com.sybase.persistence;

import java.sql.Timestamp;

/**
 * Access to a SIS subscription.
 */

public interface SISSubscription 
{
	/**
	 * use to get subscription id
	 */
    public Integer getSubscriptionId();

    /**
     * use to get device id
     */
    public String getDeviceId();

    /**
     * use to get username
     */
    public String getUsername();

    /**
     * use to get application name
     */
    public String getAppname();

    /**
     * use to get admin lock status
     */
    public boolean getAdminLock();

    /**
     * use to get enable subscription status
     */
    public boolean getEnable();

    /**
     * use to get interval
     */
    public int getInterval();

    /**
     * use to get protocol
     */
    public String getProtocol();

    /**
     * use to get address
     */
    public String getAddress();

    /**
     * use to get when last notified
     */
    public Timestamp getLastNotified();

    /**
     * use to set last notification 
     */
    public void setLastNotified(Timestamp value);
    
    /**
     * use to get domain
     */
    public String getDomain();

    /**
     * use to get package
     */
    public String getPackage();

    /**
     * use to get sync group
     */
    public String getSyncGroup();

    /**
     * use to get client id
     */
    public String getClientId();

    /**
     * use to save the subscription
     */
    public void save();
}
