package com.sybase.sup.client.mbs;

import com.sybase.afx.json.JsonMessage;

/**
 * A database's channel to the server: messages go out through send, and the server's messages
 * come back to the listener.
 */
public interface QueueConnection {
    /**
     * Sets the listener for incoming messages; null stops the delivery.
     */
    void setListener(MessageListener listener);

    /**
     * The message's headers and content are sent together as one message.
     */
    void send(JsonMessage message);
}
