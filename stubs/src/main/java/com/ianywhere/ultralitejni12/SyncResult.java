// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * What a synchronization has done: the rows and bytes that it moved since the previous progress call,
 * and its table, error and authentication so far.
 */
public class SyncResult {
    String currentTableName;
    long receivedByteCount;
    int receivedRowCount;
    long sentByteCount;
    int sentRowCount;
    int streamErrorCode;
    String streamErrorMessage;
    int authValue;

    /** The table being sent or received, unquoted. */
    public String getCurrentTableName() {
        return currentTableName;
    }

    public long getReceivedByteCount() {
        return receivedByteCount;
    }

    public int getReceivedRowCount() {
        return receivedRowCount;
    }

    public long getSentByteCount() {
        return sentByteCount;
    }

    public int getSentRowCount() {
        return sentRowCount;
    }

    public int getStreamErrorCode() {
        return streamErrorCode;
    }

    public String getStreamErrorMessage() {
        return streamErrorMessage;
    }

    /** 1000 when the user was accepted, 4000 when the server refused the user or password. */
    public int getAuthValue() {
        return authValue;
    }
}
