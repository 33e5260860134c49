package com.sybase.mobile;

import com.sybase.mo.MessagingClientException;
import com.sybase.mo.MessagingClientLib;
import com.sybase.sup.client.mbs.SupHandler;

/**
 *        <p>  Manages Application Settings for Remote Client. Application developers 
 * may query and update Application Settings 
 * 
 */
public class ApplicationSettings
{
  
  /**
   * Written from the constructor and from onConfigurationChange and read through
   * isApplicationSettingsAvailable; volatile makes a change made on the callback thread visible to
   * readers on other threads.
   */
  private volatile boolean isSettingsAvailable = false;
  /**
   * The three flags record which of the key, the certificates and the domain have arrived;
   * settings count as available only once all three are set.
   */
  private boolean _e2eeKeyNotified = false;
  private boolean _certificatesNotified = false;
  private boolean _domainNotified = false;
 
  /**
   * Settings may already be stored from an earlier session, so the flags start from what the
   * stores hold now. If all three are present, registration status 203 is set with no callback.
   */
  ApplicationSettings() {
    String domainName = this.getStringProperty(ConnectionPropertyType.DomainName);
    // An empty domain name counts as not yet received. For the key and the certificates, any
    // non-null value counts, even an empty one.
    if (domainName != null && domainName.length() > 0) {
      _domainNotified = true;
    }

    if (this.getStringProperty(ConnectionPropertyType.Sync_E2EEncryptionKey) != null) {
      _e2eeKeyNotified = true;          
    }
    
    if (this.getStringProperty(ConnectionPropertyType.Sync_TrustedCertificates) != null) {
      _certificatesNotified = true;          
    }
    
    if (_domainNotified && _e2eeKeyNotified && _certificatesNotified) {
      isSettingsAvailable = true;
      Application.getInstance().setRegistrationStatus(203);
    }
  }

  /**
   * _domainNotified is left as it is, so after a reset only the key and the certificates have to
   * be received again.
   */
  void resetIsRegistered()
  {
    _e2eeKeyNotified = false;
    _certificatesNotified = false;
    isSettingsAvailable = false;
  }

  /**
   * This method will be called each time onConfigurationChange is invoked in the configuration change listener.
   * @param type  <p>
   * Type of config property changed.
   * @unsupported
   */
  public void onConfigurationChange(ConnectionPropertyType type) 
  {
    // Once the status is 203, further changes are ignored, so the callback below fires at most
    // once per registration.
    if (Application.getInstance().getRegistrationStatus() != 203) 
    {
      if (type == ConnectionPropertyType.Sync_E2EEncryptionKey) {
        _e2eeKeyNotified = true;          
      } else if (type == ConnectionPropertyType.Sync_TrustedCertificates) {
        _certificatesNotified = true;          
      } else if (type == ConnectionPropertyType.DomainName) {
        _domainNotified = true;          
      }

      // The flags may be set in any order; the state changes only on the call that sets the last
      // of the three.
      if (_e2eeKeyNotified && _certificatesNotified && _domainNotified) {
        isSettingsAvailable = true;
        Application.getInstance().setRegistrationStatus(203);
        Application.getInstance().getApplicationCallback().onRegistrationStatusChanged(
            203, 0, "");
      }
    }
  }

  /**
   * This method indicates whether or not reliable and secure Application Settings are available on this Remote Client. 
   * 
   * @return true if settings are available and false if not.
  */  
  public boolean isApplicationSettingsAvailable()
  {
    return isSettingsAvailable;
  }

  public void checkApplicationSettingsAvailable()
  {
    if (!isSettingsAvailable) {
      throw new ApplicationRuntimeException(ApplicationError.APPLICATION_SETTINGS_UNAVAILABLE,
                                            "Application settings are not available");
    }
  }
  
  /**
   * Any MessagingClientException is wrapped as ApplicationRuntimeException 14825, so callers see
   * only runtime exceptions.
   */
  private Object getConfigProperty(ConnectionPropertyType type)
  {
    try {
      return MessagingClientLib.getInstance().getConfigProperty(type.intValue());
    }
    catch (MessagingClientException mcex) {
      throw new ApplicationRuntimeException(ApplicationError.APPLICATION_SETTINGS_GET_FAILED,
                                            "get Application settings property failed", mcex);
    }
  }
  
  private void setConfigProperty(ConnectionPropertyType type, Object propertyValue) 
  {
    // Do not set known internal types
    if (type.intValue() < 0) {
      return;
    }

    try {
      MessagingClientLib.getInstance().setConfigProperty(type.intValue(), propertyValue);
    }
    catch (MessagingClientException mcex) {
      throw new ApplicationRuntimeException(ApplicationError.APPLICATION_SETTINGS_SET_FAILED,
                                            "set Application settings property failed", mcex);
    }
  }
  
  public String getStringProperty(ConnectionPropertyType type) 
  {
    // These three negative-ID properties are read from their own sources, because
    // getConfigProperty is only meant for IDs that MessagingClientLib stores.
    if (type == ConnectionPropertyType.Sync_E2EEncryptionKey) {
      return SupHandler.getInstance().getSyncE2EEncryptionKey();
    } else if (type == ConnectionPropertyType.Sync_TrustedCertificates) {
      return SupHandler.getInstance().getSyncTrustedCertificates();
    } else if (type == ConnectionPropertyType.DeviceId) {
      return MessagingClientLib.getInstance().getDeviceID();
    }

    Object value = getConfigProperty(type);
    // A null value passes the check and is returned as null; a value of any other type raises
    // error 14834 with the property name as its message argument.
    if (value == null || value instanceof String) {
      return (String)value;
    }
    throw new ApplicationRuntimeException(ApplicationError.PROPERTY_NOT_STRING, "The property " + type.toString() + 
        " is not String type.", new Object[]{type.toString()});
  }
  
  public Integer getIntegerProperty (ConnectionPropertyType type)
  {
    Object value = getConfigProperty(type);
    // Null is returned as null; any non-Integer value raises error 14833.
    if (value == null || value instanceof Integer) {
      return (Integer)value;
    }
    throw new ApplicationRuntimeException(ApplicationError.PROPERTY_NOT_INTEGER, "The property " + type.toString() + 
        " is not Integer type.", new Object[]{type.toString()});
  }

  public Boolean getBooleanProperty (ConnectionPropertyType type)
  {
    Object value = getConfigProperty(type);
    // Null is returned as null; any non-Boolean value raises error 14832.
    if (value == null || value instanceof Boolean) {
      return (Boolean)value;
    }
    throw new ApplicationRuntimeException(ApplicationError.PROPERTY_NOT_BOOLEAN, "The property " + type.toString() + 
    " is not Boolean type.", new Object[]{type.toString()});
  }

  /**
   * The getCustom1 method gets the value defined for the property Custom1 in Remote Control Center and 
   * stored locally on the Remote Client.
   * 
   * @return the value of custom1.
   */  
  public String getCustom1() {
    return getStringProperty(ConnectionPropertyType.Custom1);
  }

  /**
   * The getCustom2 method gets the value defined for the property Custom2 in Remote Control Center and 
   * stored locally on the Remote Client.
   * 
   * @return the value of custom2.
   */  
  public String getCustom2() {
    return getStringProperty(ConnectionPropertyType.Custom2);
  }

  /**
   * The getCustom3 method gets the value defined for the property Custom3 in Remote Control Center and 
   * stored locally on the Remote Client.
   * 
   * @return the value of custom3.
   */  
  public String getCustom3() {
    return getStringProperty(ConnectionPropertyType.Custom3);
  }

  /**
   * The getCustom4 method gets the value defined for the property Custom4 in Remote Control Center and 
   * stored locally on the Remote Client.
   * 
   * @return the value of custom4.
   */  
  public String getCustom4() {
    return getStringProperty(ConnectionPropertyType.Custom4);
  }

  /**
   * Gets the domain name assigned to the application in Remote Control Center.
   * 
   * @return the domain name assigned to the application in Remote Control Center.
   */  
  public String getDomainName() {
    return getStringProperty(ConnectionPropertyType.DomainName);
  }

  /**
   * Gets the connection ID of this Remote Client.
   * 
   * @return the connection ID of this Remote Client.
   */  
  public String getConnectionId() {
    // Returns the same value as getStringProperty(ConnectionPropertyType.DeviceId).
    return MessagingClientLib.getInstance().getDeviceID();
  }
}
