package com.sybase.mobile;

/**
 *         The values of connection status. Passed into the onConnectionStatusChanged callback method.
 */
public class ConnectionStatus
{
  /** The Remote Client encountered an error while connecting to the server */
  public static final int CONNECTION_ERROR = 101;

  /** The Remote Client is in the process of establishing a connection with server. */
  public static final int CONNECTING = 102;
  
  /** The Remote Client has established a connection with the server */
  public static final int CONNECTED = 103;
  
  /** The Remote Client is in the process of disconnecting from server. */
  public static final int DISCONNECTING = 104;
  
  /** The Remote Client has disconnected from the server. */
  public static final int DISCONNECTED = 105;
  
  /** The Remote Client is waiting for a notification. */
  public static final int NOTIFICATION_WAIT = 106;
  
}
