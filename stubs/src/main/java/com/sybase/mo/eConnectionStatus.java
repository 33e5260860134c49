// Replacement of the messaging client (stubs/): the connection states the client reports to its
// ConnectionStateListeners.
package com.sybase.mo;

public enum eConnectionStatus {
    CONNECTED, DISCONNECTED, WAITING_FOR_NOTIFICATION, WAITING_TO_CONNECT, DEVICE_LOW_STORAGE
}
