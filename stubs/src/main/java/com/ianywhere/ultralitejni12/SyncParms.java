// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Settings of one synchronization. The replication server cannot be had; its stand-in is a
 * consolidated H2 database served over TCP at the stream's host and port under the name
 * "consolidated" (for instance: java -cp h2.jar org.h2.tools.Server -tcp -tcpPort PORT -ifNotExists
 * -baseDir DIR). It is logged into with the user name and password set here.
 */
public class SyncParms {
    static final String DATABASE = "consolidated";
    final String userName;
    final String scriptVersion;
    private final StreamHTTPParms streamParms;
    private final SyncResult syncResult = new SyncResult();
    private SyncObserver syncObserver;
    String password = "";
    boolean uploadOnly;
    String authenticationParms;
    String publications;
    String tableOrder;

    SyncParms(int streamType, String userName, String scriptVersion) {
        this.userName = userName;
        this.scriptVersion = scriptVersion;
        streamParms = streamType == 1 ? new StreamHTTPSParms() : new StreamHTTPParms();
    }

    public StreamHTTPParms getStreamParms() {
        return streamParms;
    }

    public SyncResult getSyncResult() {
        return syncResult;
    }

    public SyncObserver getSyncObserver() {
        return syncObserver;
    }

    public void setSyncObserver(SyncObserver observer) {
        syncObserver = observer;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** With upload only, nothing is downloaded. */
    public void setUploadOnly(boolean uploadOnly) {
        this.uploadOnly = uploadOnly;
    }

    public void setAuthenticationParms(String parms) {
        authenticationParms = parms;
    }

    /** Comma-separated publication names. */
    public void setPublications(String publications) {
        this.publications = publications;
    }

    /** Comma-separated table names, quoted or not, sent in this order before the others. */
    public void setTableOrder(String tableOrder) {
        this.tableOrder = tableOrder;
    }
}
