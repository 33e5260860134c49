package com.sybase.mobile;

/**
 * 
 * Keys of configuration properties that need to be set on the Remote Client. 
 * 
 */
public class ConnectionPropertyType
{
  // PropertyID of internal config properties used by SUP.
  private static final int PROPERTYID_SYNC_TRUSTEDCERTIFICATES = -9001;
  private static final int PROPERTYID_SYNC_E2EENCRYPTIONKEY = -9002;
  private static final int PROPERTYID_DEVICE_ID = -9003;
  
  /**
   * The name of the server that receives data from this device during data exchange.
   */
  public static final ConnectionPropertyType ServerName = new ConnectionPropertyType(1, "ServerName");
  
  /**
   * The port number used for data exchange.
   */
  public static final ConnectionPropertyType PortNumber  = new ConnectionPropertyType(2, "PortNumber");
  
  /**
   * The ID of the farm receiving data from the device.
   */
  public static final ConnectionPropertyType FarmID = new ConnectionPropertyType(3, "FarmID");;

  /**
   * The user name used for authentication.
   */
  public static final ConnectionPropertyType UserName  = new ConnectionPropertyType(10001, "UserName");
  
  /**
   * The activation code used during registration.
   */
  public static final ConnectionPropertyType ActivationCode  = new ConnectionPropertyType(10002, "ActivationCode"); 

  /**
   * The prefix used to build complete path for data exchange.
   */
  public static final ConnectionPropertyType URLPrefix = new ConnectionPropertyType(1305, "URLPrefix");
  
  /**
   * Domain name prefix used in user name when registering to Remote Control Server.
   */
  public static final ConnectionPropertyType DomainName = new ConnectionPropertyType(7, "Domain");

  
  // SUP Connection properties
  /**
   * Name of the SUP server that receives data from this device during data exchange.
   */
  public static final ConnectionPropertyType Sync_ServerName = new ConnectionPropertyType(8, "Sync_ServerName");
  
  /**
   * Port number used for data exchange.
   */
  public static final ConnectionPropertyType Sync_PortNumber = new ConnectionPropertyType(9, "Sync_PortNumber");;
  
  /**
   * Suffix to add to the URL for data exchange.
   */
  public static final ConnectionPropertyType Sync_URLSuffix = new ConnectionPropertyType(11, "Sync_URLSuffix");
  
  /**
   * Protocol used for communicating with the Remote Control Server, including 'http' and 'https'.
   */
  public static final ConnectionPropertyType Sync_NetworkProtocol = new ConnectionPropertyType(10, "Sync_NetworkProtocol");
  
  // Custom connection information parameters from Remote Control Center.
  public static final ConnectionPropertyType Custom1 = new ConnectionPropertyType(2300, "Custom1");
  public static final ConnectionPropertyType Custom2 = new ConnectionPropertyType(2301, "Custom2");
  public static final ConnectionPropertyType Custom3 = new ConnectionPropertyType(2302, "Custom3");
  public static final ConnectionPropertyType Custom4 = new ConnectionPropertyType(2303, "Custom4");
  
  // Type of E2E encryption on the server
  public static final ConnectionPropertyType Sync_E2EEncryptionType = new ConnectionPropertyType(2801, "Sync_E2EEncryptionType");
  
  // Network stream parameters
  public static final ConnectionPropertyType Sync_NetworkStreamParams = new ConnectionPropertyType(12, "Sync_NetworkStreamParams");
  
  
  // Property to enable E2E encryption; true/false
  public static final ConnectionPropertyType Sync_E2EEncryptionEnable = new ConnectionPropertyType(2800, "Sync_E2EEncryptionEnable");
  
  // E2E encryption key
  public static final ConnectionPropertyType Sync_E2EEncryptionKey = new ConnectionPropertyType(PROPERTYID_SYNC_E2EENCRYPTIONKEY, "Sync_E2EEncryptionKey");
  
  // Trusted certificates
  public static final ConnectionPropertyType Sync_TrustedCertificates = new ConnectionPropertyType(PROPERTYID_SYNC_TRUSTEDCERTIFICATES, "Sync_TrustedCertificates");
  
  // String that contains the DeviceID
  public static final ConnectionPropertyType DeviceId = new ConnectionPropertyType(PROPERTYID_DEVICE_ID, "DeviceId");;
  
  /*
   * Internal property used to secure SUP over HTTPS.
   */
  public static final ConnectionPropertyType Use_HTTPS = new ConnectionPropertyType(20, "Use_HTTPS");
  
  
  // Password Policy property IDs
  public static final ConnectionPropertyType PwdPolicy_Enabled = new ConnectionPropertyType(3100, "PwdPolicy_Enabled");
  public static final ConnectionPropertyType PwdPolicy_Default_Password_Allowed = new ConnectionPropertyType(3101, "PwdPolicy_Default_Password_Allowed");
  public static final ConnectionPropertyType PwdPolicy_Length = new ConnectionPropertyType(3102, "PwdPolicy_Length");
  public static final ConnectionPropertyType PwdPolicy_Has_Digits = new ConnectionPropertyType(3103, "PwdPolicy_Has_Digits");
  public static final ConnectionPropertyType PwdPolicy_Has_Upper = new ConnectionPropertyType(3104, "PwdPolicy_Has_Upper");
  public static final ConnectionPropertyType PwdPolicy_Has_Lower = new ConnectionPropertyType(3105, "PwdPolicy_Has_Lower");
  public static final ConnectionPropertyType PwdPolicy_Has_Special = new ConnectionPropertyType(3106, "PwdPolicy_Has_Special");
  public static final ConnectionPropertyType PwdPolicy_Expires_In_N_Days = new ConnectionPropertyType(3107, "PwdPolicy_Expires_In_N_Days");
  public static final ConnectionPropertyType PwdPolicy_Min_Unique_Chars = new ConnectionPropertyType(3108, "PwdPolicy_Min_Unique_Chars");
  public static final ConnectionPropertyType PwdPolicy_Lock_Timeout = new ConnectionPropertyType(3109, "PwdPolicy_Lock_Timeout");
  public static final ConnectionPropertyType PwdPolicy_Retry_Limit = new ConnectionPropertyType(3110, "PwdPolicy_Retry_Limit");
  
  
  private int _propertyID;
  private String _propertyName;

  /**
   * The constructor is private, so the constants below are the only instances and can be compared
   * with ==.
   */
  private ConnectionPropertyType(int propertyID, String propertyName) 
  {
    this._propertyID = propertyID;
    this._propertyName = propertyName;
  }

  /**
   * Get integer value of property ID.
   * @return integer value of property ID.
   */
  public int intValue()
  {
    return _propertyID;
  }

  /**
   * Get the property name.
   * @return the property name.
   */
  public String toString()
  {
    // This is the name passed to the constructor, which may differ from the constant's name:
    // DomainName returns "Domain".
    return _propertyName;
  }

  /**
   * Maps an ID back to its constant. An unknown ID returns null rather than throwing, so callers
   * must check for null. A new constant must also be added here.
   */
  public static ConnectionPropertyType getConnectionPropertyType(int propertyID) {
    switch (propertyID) {
    case 1 :
      return ConnectionPropertyType.ServerName;
    case 2 :
      return ConnectionPropertyType.PortNumber;
    case 3:
      return ConnectionPropertyType.FarmID;
    case 10001 :
      return ConnectionPropertyType.UserName;
    case 10002 :
      return ConnectionPropertyType.ActivationCode;
    case 1305 :
      return ConnectionPropertyType.URLPrefix;
    case 7 :
      return ConnectionPropertyType.DomainName;
    case 8 :
      return ConnectionPropertyType.Sync_ServerName;
    case 9 :
      return ConnectionPropertyType.Sync_PortNumber;
    case 11 :
      return ConnectionPropertyType.Sync_URLSuffix;
    case 10 :
      return ConnectionPropertyType.Sync_NetworkProtocol;
    case 2300 :
      return ConnectionPropertyType.Custom1;
    case 2301 :
      return ConnectionPropertyType.Custom2;
    case 2302 :
      return ConnectionPropertyType.Custom3;
    case 2303 :
      return ConnectionPropertyType.Custom4;
    case 2801 :
      return ConnectionPropertyType.Sync_E2EEncryptionType;
    case 12 :
      return ConnectionPropertyType.Sync_NetworkStreamParams;
    case 2800 :
      return ConnectionPropertyType.Sync_E2EEncryptionEnable;
    case PROPERTYID_SYNC_E2EENCRYPTIONKEY :
      return ConnectionPropertyType.Sync_E2EEncryptionKey;
    case PROPERTYID_SYNC_TRUSTEDCERTIFICATES :
      return ConnectionPropertyType.Sync_TrustedCertificates;
    case PROPERTYID_DEVICE_ID :
      return ConnectionPropertyType.DeviceId;
    case 20 :
      return ConnectionPropertyType.Use_HTTPS;
    case 3100:
      return ConnectionPropertyType.PwdPolicy_Enabled;
    case 3101:
      return ConnectionPropertyType.PwdPolicy_Default_Password_Allowed;
    case 3102:
      return ConnectionPropertyType.PwdPolicy_Length;
    case 3103:
      return ConnectionPropertyType.PwdPolicy_Has_Digits;
    case 3104:
      return ConnectionPropertyType.PwdPolicy_Has_Upper;
    case 3105:
      return ConnectionPropertyType.PwdPolicy_Has_Lower;
    case 3106:
      return ConnectionPropertyType.PwdPolicy_Has_Special;
    case 3107:
      return ConnectionPropertyType.PwdPolicy_Expires_In_N_Days;
    case 3108:
      return ConnectionPropertyType.PwdPolicy_Min_Unique_Chars;
    case 3109:
      return ConnectionPropertyType.PwdPolicy_Lock_Timeout;
    case 3110:
      return ConnectionPropertyType.PwdPolicy_Retry_Limit;
    };
    return null;
  }
  
}
