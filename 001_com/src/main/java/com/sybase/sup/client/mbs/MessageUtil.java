package com.sybase.sup.client.mbs;

import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;
import com.sybase.persistence.ConnectionWrapper;

import java.util.Hashtable;

/**
 * Helpers between the application's settings, the local database and the messaging client.
 */
public class MessageUtil {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private MessageUtil() {
    }

    /**
     * The HTTP headers in the messaging client's form; null stays null (no headers).
     */
    public static Hashtable<String, String> TranslateHttpHeaders(StringProperties headers) {
        // The entries are copied into a new Hashtable, so later changes to headers do not reach
        // it. Hashtable takes no null key or value.
        return headers == null ? null : new Hashtable<String, String>(headers.internalMap());
    }

    /**
     * The HTTP cookies in the messaging client's form; null stays null (no cookies).
     */
    public static Hashtable<String, String> TranslateHttpCookies(StringProperties cookies) {
        return cookies == null ? null : new Hashtable<String, String>(cookies.internalMap());
    }

    /**
     * The statements that an MBS database adds to its create script: none, because its message
     * tables are created, and seeded, by innitializeMBSGenerator.
     */
    public static StringList constructCreateStatements() {
        // Always an empty, new list that the caller may add to.
        return new StringList();
    }

    /**
     * Creates the message tables of a new MBS database: the submit id generator (with its first
     * id) and the subscription table.
     */
    public static void innitializeMBSGenerator(ConnectionWrapper conn) {
        // The submit id table comes before the subscription table, each created on the same
        // connection.
        SubmitIdGenerator.createSubmitidTable(conn);
        SubscriptionManager.createSubscriptionTable(conn);
    }
}
