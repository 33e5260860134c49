package com.sybase.mobile;

import com.sybase.afx.util.BinaryUtil;
import com.sybase.collections.StringProperties;
import com.sybase.mo.MessagingClientLib;
import com.sybase.persistence.LoginCertificate;
import com.sybase.persistence.LoginCredentials;
import com.sybase.sup.client.mbs.MessageUtil;

/**
 * <p>
 * Stores properties needed to connect the Remote Client to the server, including login and
 * HTTP credentials, HTTP headers and cookies.
 *
 */
public class ConnectionProperties
{
  /** Constant to use for network protocol value to indicate HTTP */
  public static final String NETWORK_PROTOCOL_HTTP = "http";
  
  /** Constant to use for network protocol value to indicate HTTPS */
  public static final String NETWORK_PROTOCOL_HTTPS = "https";
  
  /** The activation code used for activation during registration */
  private String activationCode = null;
  
  /** Protocol used for sending data to the server, for example, http, https */
  private String networkProtocol = null;
  
  /** Port number */
  private int portNumber;
  
  /** Server name */
  private String serverName = null;
  
  /** Certificate used for authentication to the server */
  private LoginCertificate loginCertificate; 
  
  /** User name password for authentication to the server */
  private LoginCredentials loginCredentials;
  
  /** Optional.  User name password for HTTP authentication to the server */
  private LoginCredentials httpCredentials;
  
  /** Suffix to add to the URL connection string */
  private String urlSuffix = "";
  
  /** Domain the user belongs to */
  private String securityConfiguration = null;
  
  /** Reference to the target farm */
  private String farmId = "0";
  
  /** User name to use for authentication */
  private String userName = null;
  
  /** Password to use for authentication */
  private String passWord = null;
  
  /** HTTP headers */
  private StringProperties oHeaders;
  
  /** HTTP cookies */
  private StringProperties oCookies;
        
  /**
   * Gets the activation code that will be sent to the server.
   * 
   * @return The activation code used for activation during registration.
   */  
  public String getActivationCode() {
    return activationCode;
  }

  /**
   * Sets the activation code that will be sent to the server.
   * 
   * @param value <p> 
   * The activation code used for activation during registration.
   */  
  public void setActivationCode(String value)
  {
    activationCode = value;
  }
 
  /**
   * Gets the network protocol.
   * 
   * @return Protocol used for sending data to the server, for example, http, https.
   */
  public String getNetworkProtocol() {
    return networkProtocol;
  }

  /**
   * Sets the network protocol.
   * 
   * @param value <p> 
   * The protocol used for sending data to the server, for example, http, https.
   */  
  public void setNetworkProtocol(String value) {
      // Validate the value passed in
      if (value != null) {
          // A comma-separated list is accepted, for example "http, https"; each entry is trimmed
          // and compared without regard to case. The original string, commas included, is what
          // gets stored.
          String[] values = value.split(",");
          for (String v : values) {
              String tmp = v.trim();
              if (tmp.equalsIgnoreCase(NETWORK_PROTOCOL_HTTP) || tmp.equalsIgnoreCase(NETWORK_PROTOCOL_HTTPS)) {
                  // Valid
                  continue;
              } else {
                  // If any entry is invalid, the method throws before storing, so the previous
                  // value is kept.
                  throw new ConnectionPropertyException(14812,
                                         "Network protocol should only be \"http\" or \"https\".");
              }
          }
      }
    // Null is stored without checks.
    networkProtocol = value;
  }
    
  /**
   * Gets the client certificate used for authentication to the server (optional instead of user name and password).
   * 
   * @return The certificate used for authentication to the server.
   */  
  public LoginCertificate getLoginCertificate() {
    return loginCertificate;
  }
  
  /**
   * Sets the client certificate used for authentication to the server (optional instead of user name and password).
   * 
   * @param value <p> 
   * The client certificate used for authentication to the server.
   */  
  public void setLoginCertificate(LoginCertificate value) {
    // Setting a certificate replaces userName and passWord with the certificate's subject CN and
    // its Base64-encoded signed certificate. Whichever of the two setters ran last decides the
    // values.
    loginCertificate = value;
    if (loginCertificate != null) {
      userName = loginCertificate.getSubjectCN();
      // Setting null clears the stored certificate but leaves userName and passWord as they were.
      passWord = BinaryUtil.toStringBase64(loginCertificate.getSignedCertificate());
    }
  }

  /**
   * Gets the user name and password used for authentication to the server (optional instead of client certificate).
   * 
   * @return The user name and password used for authentication to the server.
   */  
  public LoginCredentials getLoginCredentials() {
    return loginCredentials;
  }
  
  /**
   * Sets the user name and password used for authentication to the server (optional instead of client certificate).
   * 
   * @param value <p> 
   * The user name and password used for authentication to the server (optional instead of client certificate).
   */  
  public void setLoginCredentials(LoginCredentials value) {
    loginCredentials = value;
    // Setting null leaves the earlier userName and passWord in place.
    if (loginCredentials != null) {
      userName = loginCredentials.getUserName();
      passWord = loginCredentials.getPassword();
    }
  }
  
  /**
   * Gets the port number.
   * 
   * @return The port number used for sending data to the server.
   */  
  public int getPortNumber() {
    return portNumber;
  }
  
  /**
   * Sets the port number used for sending data to the server.
   * 
   * @param value <p> 
   * The port number used for sending data to the server.
   */
  public void setPortNumber(int value) {
    portNumber = value;
  }
  
  /**
   * Gets the server name.
   * 
   * @return The name of the server to send data to.
   */  
  public String getServerName() {
    return serverName;
  }
  
  /**
   * Sets the server name to send data to.
   * 
   * @param value <p> 
   * The name of the server to send data to.
   */
  public void setServerName(String value) {
    serverName = value;
  }
  
  /**
   * Gets the security configuration (domain) the user belongs to.
   * 
   * @return Name of the domain user belongs to.
   */  
  public String getSecurityConfiguration() {
    return securityConfiguration;
  }

  /**
   * Sets the security configuration (domain) the user belongs to.
   * 
   * @param value <p> 
   * Name of the domain the user belongs to.
   */
  public void setSecurityConfiguration(String value) {
    securityConfiguration = value;
  }
  
  /**
   * Gets the suffix appended to the URL used to send data to.
   * 
   * @return An optional value that is appended to the URL used to send data to the server.
   */  
  public String getUrlSuffix() {
    return urlSuffix;
  }
  
  /**
   * Sets the suffix appended to the URL used to send data to the server.
   * 
   * @param value <p> 
   * An optional value that is appended to the URL used to send data to the server.
   */
  public void setUrlSuffix(String value) {
    urlSuffix = value;
  }
  
  /**
   * Gets the reference to the target farm.
   * 
   * @return The ID of the farm the Remote Client needs to send data to.
   */  
  public String getFarmId() {
    return farmId;
  }
  
  /**
   * Sets the farm ID that the Remote Client will send data to.
   * 
   * @param value <p> 
   * The ID of the farm that the Remote Client needs to send data to.
   */
  public void setFarmId(String value) {
    farmId = value;
  }

  /**
   * Gets the user name for authentication. Not externally settable; value comes from either the login certificate or the user credentials.
   * 
   * @return The user name used for login.
   */
  public String getUserName() {
    // The domain is appended only when both parts are non-empty. For example, "bob" with "admin"
    // gives "bob@admin"; with an empty domain the result is just "bob".
    if (userName != null && userName.length() > 0 && 
        securityConfiguration != null && securityConfiguration.length() > 0) {
      return userName + "@" + securityConfiguration;
    } else {
      return userName;
    }
  }
  
  /**
   * Gets the password used for authentication. Not externally settable; value comes from either the login certificate or the user credentials.
   * 
   * @return The password of the user used for login.
   */
  public String getPassWord() {
    return passWord;
  }
  
  /**
   * Sets the HTTP headers.
   * @param oHeaders <p>
   * The HTTP headers to send.
   */
  public void setHttpHeaders(StringProperties oHeaders) {
    this.oHeaders = oHeaders;
    // Headers and cookies are always sent together, so changing either one resends both, with the
    // current value of the other.
    setImoHttpContext();
  }
  
  private void setImoHttpContext() {
    try {
      MessagingClientLib.setHTTPHeaders(MessageUtil.TranslateHttpHeaders(getHttpHeaders()), MessageUtil.TranslateHttpCookies(getHttpCookies()));
    } catch (Exception e) {
      // Invalid State Exception or illegal arguments at MessagingClientLib level
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets HTTP cookies.
   * @param oCookies <p>
   * The HTTP cookies to send.
   */
  public void setHttpCookies(StringProperties oCookies) {
    this.oCookies = oCookies;
    setImoHttpContext();
  }
  
  /**
   * Gets HTTP headers.
   * @return The HTTP headers.
   */
  public StringProperties getHttpHeaders() {
    return oHeaders;
  }

  /**
   * Gets HTTP cookies.
   * @return A list of HTTP cookies.
   */
    public StringProperties getHttpCookies() {
        return oCookies;
    }

    /**
     * Gets local credentials used for HTTP authentication to the server (optional).
     * 
     * @return The user name and password used for HTTP authentication to the server
     */
    public LoginCredentials getHttpCredentials() {
        return httpCredentials;
    }

    /**
     * Sets local credentials used for HTTP authentication to the server (optional).
     * 
     * @param httpCredentials <p> 
     * The user name and password used for HTTP authentication to the server
     */
    public void setHttpCredentials(LoginCredentials httpCredentials) {
        this.httpCredentials = httpCredentials;
    }
}
