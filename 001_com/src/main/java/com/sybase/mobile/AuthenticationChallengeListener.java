package com.sybase.mobile;

import com.sybase.mo.MessagingClientListeners;
import com.sybase.persistence.LoginCredentials;

/**
 * <p>
 * Answers HTTP authentication challenges with the HTTP credentials set in the application's
 * ConnectionProperties, if any.
 */
class AuthenticationChallengeListener implements MessagingClientListeners.HTTPAuthChallengeListener
{
  /**
   * The callback method to return HTTP authentication credentials.
   * 
   * @param hostName <p>
   * The server that is sending the challenge.
   * @param realm <p> 
   * The realm value specified in the challenge.
   * @param authScheme <p> 
   * The authentication scheme.
   * 
   * @return Credentials to authenticate to the specified realm.
   */
  public MessagingClientListeners.HTTPAuthChallengeCredentials getCredentials(String hostName, String realm, String authScheme)
  {
    // The realm and the scheme are not used; the same HTTP credentials are offered for every
    // challenge.
    return getCredentials(hostName, null);
  }
  
  /**
   * Callback method to check whether there are other credentials to attempt 
   * authentication with.
   * 
   * @param hostName <p>
   * Name of the server to be authenticated.
   * @param oldCredentials <p>
   * Previous credentials that were tried.
   * 
   * @return New Credentials to try authentication with, or null if no HTTP credentials are set.
   */
  public MessagingClientListeners.HTTPAuthChallengeCredentials getCredentials(String hostName, MessagingClientListeners.HTTPAuthChallengeCredentials oldCredentials)
  {
    // Credentials are read on each challenge, so a change to ConnectionProperties applies to the
    // next challenge.
    LoginCredentials credentials = Application.getInstance().getConnectionProperties().getHttpCredentials();
    if (credentials != null) {
      return new MessagingClientListeners.HTTPAuthChallengeCredentials(credentials.getUserName(), credentials.getPassword());
    }
    // A null return means no credentials are offered.
    return null;
  }
  
}
