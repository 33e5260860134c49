/*
 * Forwards each HTTP error that the messaging client reports to Application.
 */
package com.sybase.mobile;

import com.sybase.mo.MessagingClientListeners;

import java.util.Hashtable;

/**
 * <p>
 * Routes HTTP communication errors to the application.
 */
class HTTPCommunicationListener implements MessagingClientListeners.HTTPErrorListener
{
  public void onHTTPError(int httpStatusCode, String httpStatusMessage, Hashtable oHttpHeaders)
  {
	    // Status code, message and raw header table pass through unchanged to the static handler.
	    Application.onHttpCommunicationError(httpStatusCode, httpStatusMessage, oHttpHeaders);
  }

}
