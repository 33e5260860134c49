package com.sybase.sup.client.mbs;

import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.util.ReadWriteLock;
import com.sybase.afx.util.StringUtil;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.EntityInputStream;

/**
 * The queue connection of one database, over the SupHandler. An MBS connection is known to the
 * server by the client id (cid), which it adds to each message it sends; an RBS connection by its
 * package name.
 */
public class QueueConnectionImpl implements QueueConnection {

    private ConnectionProfile _profile;

    /**
     * Set for an MBS connection only: the database lock that the message listener takes for the
     * write transaction of each message and leaves held.
     */
    private ReadWriteLock _lock;

    private String _packageName;

    /**
     * Volatile, because onMessage reads it on the delivering thread without the lock that
     * setListener holds.
     */
    private volatile MessageListener _listener;

    /** The key this connection is registered under in the SupHandler, null while not registered. */
    private String _key;

    /**
     * An MBS connection.
     */
    public QueueConnectionImpl(ConnectionProfile profile, ReadWriteLock lock) {
        // A non-null lock is what marks this connection as MBS throughout the class.
        _profile = profile;
        _lock = lock;
    }

    /**
     * An RBS connection of the given package.
     */
    public QueueConnectionImpl(ConnectionProfile profile, String fullPackageName) {
        // No lock here, so this connection is RBS: no cid is added and no lock is released after a
        // message.
        _profile = profile;
        _packageName = fullPackageName;
    }

    public ConnectionProfile getConnectionProfile() {
        return _profile;
    }

    /**
     * Registers this connection with the SupHandler, so that the server's messages for it arrive
     * here; null unregisters it. The key is taken at registration, so a later cid reset does not
     * leave the old registration behind.
     */
    @Override
    public synchronized void setListener(MessageListener listener) {
        // The old registration is removed first, by the key it was added under, so at most one key
        // is ever registered.
        if (_key != null) {
            SupHandler.getInstance().removeConnection(_key);
            _key = null;
        }
        _listener = listener;
        if (listener != null) {
            // MBS registers under the current cid as text. RBS registers under the lower-cased
            // package name, so the package's letter case does not matter.
            _key = _lock != null ? String.valueOf(RegistryUtil.getCid()) : _packageName.toLowerCase();
            SupHandler.getInstance().addConnection(_key, this);
        }
    }

    /**
     * Sends the message's headers and its content as JSON text, streamed when the profile's
     * "streaming" property is true.
     */
    @Override
    public void send(JsonMessage message) {
        JsonObject headers = message.getHeaders();
        // Only MBS messages carry the cid, read fresh on each send.
        if (_lock != null) {
            headers.put(SupHandler.JSON_HEADER_CID, RegistryUtil.getCid());
        }
        Object content = message.getContent();
        // Streaming needs a JsonObject content and a "streaming" property of "true" in any letter
        // case. All other messages go as UTF-8 text.
        if (content instanceof JsonObject && "true".equalsIgnoreCase(_profile.getProperty("streaming"))) {
            SupHandler.getInstance().sendMessage(headers.toString(), new EntityInputStream((JsonObject) content));
        } else {
            // A message with no content object is sent from its content string instead.
            SupHandler.getInstance().sendMessage(headers.toString(),
                    StringUtil.toUTF8(content == null ? message.getContentString() : content.toString()));
        }
    }

    /**
     * Hands a message from the server to the listener; false when there is none. For MBS the
     * listener's hold on the database lock is released once the message is handled.
     */
    public boolean onMessage(JsonMessage message) {
        // Read once, so a listener cleared during delivery still finishes this message.
        MessageListener listener = _listener;
        if (listener == null) {
            return false;
        }
        try {
            listener.onMessage(message);
        } finally {
            // Released even when the listener throws, so the lock the listener took for the
            // message is never left held.
            if (_lock != null) {
                _lock.releaseLock();
            }
        }
        return true;
    }

    /**
     * Called when the messaging client has started for the first time; a queue connection needs
     * nothing then, as it is registered from setListener on.
     */
    public void onClientInitialize() {
    }
}
