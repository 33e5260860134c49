package com.sybase.sup.client.mbs;

import com.sybase.afx.json.JsonMessage;

/**
 * Receives the messages that the server sends to a queue connection.
 */
public interface MessageListener {
    /**
     * The message's headers and content go through as received, with no filtering on the way.
     */
    void onMessage(JsonMessage message);
}
