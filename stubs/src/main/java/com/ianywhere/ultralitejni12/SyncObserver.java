// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Told of each step of a synchronization. States, in order: 0 starting, 1 connecting, 2 sending
 * header, 3 sending a table, 4 sent a table's rows, 5 finishing upload, 6 receiving upload
 * acknowledgement, 7 receiving a table, 8 received a table's rows, 9 committing download,
 * 10 sending download acknowledgement, 11 disconnecting, 12 done, 14 error.
 */
public interface SyncObserver {
    /** @return true to cancel the synchronization */
    boolean syncProgress(int state, SyncResult result);
}
