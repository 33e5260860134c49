// Replacement of the messaging client (stubs/): the listener types MessagingClientLib calls.
package com.sybase.mo;

import com.sybase.persistence.SSOCertManager;

import java.util.Hashtable;
import java.util.Vector;

public class MessagingClientListeners {
    private MessagingClientListeners() {
    }

    public interface ConnectionStateListener {
        void onConnectionStateChanged(eConnectionStatus status, int connectionType, int errorCode, String errorMessage);
    }

    /** Gets the configuration values the server sends, never null. */
    public interface ConfigurationChangeListener {
        void onConfigurationChange(int propertyID, Object value);
    }

    /** Called once, after the client first connected. */
    public interface ClientInitializeListener {
        void onClientInitialize();
    }

    /** Gets each HTTP answer other than 200, with the answer's headers. */
    public interface HTTPErrorListener {
        void onHTTPError(int httpStatusCode, String httpStatusMessage, Hashtable<String, Vector<String>> httpHeaders);
    }

    /** Returns 1 to keep the notification from the listeners added after it, else 0. */
    public interface PushNotificationListener {
        int onPushNotification(Hashtable<String, String> notification);
    }

    /** Asked whether to trust an HTTPS server whose certificates the platform does not trust. */
    public interface CertificateChallengeListener {
        boolean isServerTrusted(SSOCertManager.CertInfo[] certificates);
    }

    /** Asked for credentials when the server answers 401; null gives up. */
    public interface HTTPAuthChallengeListener {
        HTTPAuthChallengeCredentials getCredentials(String host, String realm, String scheme);

        HTTPAuthChallengeCredentials getCredentials(String host, HTTPAuthChallengeCredentials oldCredentials);
    }

    public static class HTTPAuthChallengeCredentials {
        final String user;
        final String password;

        public HTTPAuthChallengeCredentials(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** Called around each remote call, named "object.method", with the bytes sent and received. */
    public interface RequestListener {
        void onRequestStart(String name);

        void onRequestEnd(String name, long bytesSent, long bytesReceived);
    }
}
