package com.sybase.mobile;

import android.util.Log;

import com.sybase.mo.MessagingClientListeners;
import com.sybase.persistence.SSOCertManager;

/**
 * <p>
 * CertificateChallengeListener is used to validate server certificate. This implementation
 * never trusts the server certificate.
 */
class CertificateChallengeListener implements MessagingClientListeners.CertificateChallengeListener
{
  /**
   * Callback method invoked by Client Framework to check whether or not the server certificates are trusted. 
   * This implementation logs an error and always returns false.
   * 
   * @param certInfo <p>
   * Information about the server certificate hierarchy.
   * 
   * @return <code>true</code>if trusted and <code>false</code> if not trusted.
   */
  public boolean isServerTrusted(SSOCertManager.CertInfo[] certInfo)
  { 
    // Always returns false, so an HTTPS connection succeeds only if the server certificate has
    // already been imported on the device.
    Log.e(CertificateChallengeListener.class.getName(), "Server certificate is not trusted. Device must import the server certificate to establish HTTPS connection with the server");
    return false;
  }
}
