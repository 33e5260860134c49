/*
 * Implements a synchronization group whose settings live in an SISSubscription row, found or built
 * in the constructor for this client id, domain, package and group name. The getters and setters
 * forward to that subscription, and save() fills in the client id, protocol, address and app name
 * before persisting it.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.util.PidUtil;
import com.sybase.collections.GenericList;
import com.sybase.mobile.Application;
import com.sybase.mobile.ConnectionPropertyType;

// Synchronization group backed by an SIS subscription
public class RbsSynchronizationGroupImpl extends SynchronizationGroupImpl {
  private SISSubscription sisSubscription;
  
  /**
   * Returns the first key generator remote id other than the "." placeholder, or null when only
   * placeholders are stored; it relies on a generator being registered for the delegate's package.
   */
  private String getClientId(DatabaseDelegate delegate)
  {
    RbsKeyGenerator rkg = RbsKeyGenerator.getInstance(delegate.fullPackageName);
    GenericList<RbsKeyGenerator> rkl = rkg.findAll();
    for(RbsKeyGenerator keyGen: rkl) {
    	if(!keyGen.getRemoteId().equals(".")) {
    		return keyGen.getRemoteId();
    	}
    }
    return null;
  }

  protected RbsSynchronizationGroupImpl(final String name, final DatabaseDelegate delegate) { 
    _delegate = delegate;
    
    String pkg = delegate.getFullPackageName();
    
    SISSubscriptionKey key = new SISSubscriptionKey();
    String cid = getClientId(_delegate);
    key.setClientId(cid);
    String domain = delegate.getSynchronizationProfile().getDomainName();
    // Falls back to the application's domain setting when the profile gives none, or an empty one.
    if(domain == null || domain.length() == 0)
        domain = Application.getInstance().getApplicationSettings().getStringProperty(ConnectionPropertyType.DomainName);
    key.setDomain(domain);
    key.setPackage(pkg);
    key.setSyncGroup(name);
    
    sisSubscription = new SISSubscription(delegate);
    sisSubscription = sisSubscription.find(key);
    // A new subscription is only filled in here, not stored; it reaches the database when save()
    // runs.
    if(sisSubscription == null)
    {
      sisSubscription = new SISSubscription(delegate);
      sisSubscription.setDomain(key.getDomain());
      sisSubscription.setPackage(key.getPackage());
      sisSubscription.setSyncGroup(key.getSyncGroup());
      sisSubscription.setClientId(key.getClientId());
      sisSubscription.setUsername(delegate.getSyncUsername());
      sisSubscription.setDeviceId(PidUtil.getId());
    }
    else
    	sisSubscription.DB_DELEGATE = delegate;
  }
  
  @Override
  public boolean getAdminLock()
  {
    return sisSubscription.getAdminLock();
  }
  
  @Override
  public boolean getEnableSIS()
  {
    return sisSubscription.getEnable();
  }
  
  @Override
  public int getInterval()
  {
    return sisSubscription.getInterval();
  }
  
  @Override
  public String getName()
  {
    return sisSubscription.getSyncGroup();
  }
  
  @Override
  public void save()
  {
    // The client id is read again, so a real remote id stored after construction is used; appname
    // defaults to sup when the profile lacks it.
    sisSubscription.setClientId(getClientId(_delegate));
    sisSubscription.setProtocol("TCN");
    sisSubscription.setAddress(_delegate.getSynchronizationProfile().getProperty("address"));
    sisSubscription.setAppname(_delegate.getSynchronizationProfile().getProperty("appname", "sup"));
    sisSubscription.save();
  }

  @Override
  public void setEnableSIS(boolean enable)
  {
    sisSubscription.setEnable(enable);
  }
  
  @Override
  public void setInterval(int interval)
  {
    sisSubscription.setInterval(interval);
  }
}
