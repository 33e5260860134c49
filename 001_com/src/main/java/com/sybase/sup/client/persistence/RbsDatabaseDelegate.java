/*
 * Runs the synchronization of a local database with its server through the database library's
 * synchronize call. It packs device, package and personalization data into the authentication
 * parameters and sets up the HTTP or HTTPS stream from the merged connection settings. Blocking
 * calls go through synchronizeWithCallback, which wraps internalSynchronize with start, failure
 * and finish callbacks. Calls made through beginSynchronize are queued in SRQ, and a background
 * thread started by startDatabaseService merges each batch of them into one sync. A per-thread
 * flag, shared by every callback path, rejects synchronize calls made from inside the
 * onSynchronize callback. Login, subscribe and unsubscribe come down to syncs of the fixed
 * initialSync, system and unsubscribe groups.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.StreamHTTPParms;
import com.ianywhere.ultralitejni12.StreamHTTPSParms;
import com.ianywhere.ultralitejni12.SyncObserver;
import com.ianywhere.ultralitejni12.SyncParms;
import com.ianywhere.ultralitejni12.SyncResult;
import com.ianywhere.ultralitejni12.ULjException;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sybase.afx.DatabaseBase;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.afx.util.AuthExceptionUtil;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.NetworkStreamParams;
import com.sybase.afx.util.PidUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;
import com.sybase.mobile.Application;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceMessage;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceServiceImpl;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.DefaultStatusListener;
import com.sybase.persistence.LoginCredentials;
import com.sybase.persistence.ObjectSyncStatusData;
import com.sybase.persistence.OperationReplay;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ProtocolException;
import com.sybase.persistence.SyncStatusListener;
import com.sybase.persistence.SynchronizationContext;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.persistence.SynchronizationRequest;
import com.sybase.persistence.SynchronizationRequestQueue;
import com.sybase.persistence.SynchronizeException;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.sup.client.mbs.QueueConnection;
import com.sybase.sup.client.mbs.QueueConnectionImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * Every sync runs through internalSynchronize, which is synchronized on this delegate, so blocking
 * calls and the background thread never sync at the same time; many other methods also lock on
 * this instance.
 */
public class RbsDatabaseDelegate extends DatabaseDelegate {

    /**
     * Set by subscribe after its initial sync returns and cleared by unsubscribe; it is held only
     * in memory, so a new delegate reports 0 until subscribe runs again.
     */
    private  boolean mSubscribed;

    /**
     * The single consumer of SRQ: whenever requests are waiting it moves them all into IMQ, asks
     * the callback handler about each, runs one combined sync of the groups of every accepted
     * request, then reports the outcome to each accepted request and empties IMQ.
     */
    private class BackgroundSynchronizationThread
        extends Thread {
        /**
         * Group names of accepted requests, with duplicates dropped and first-seen order kept;
         * rebuilt for each batch.
         */
        private LinkedHashSet<String> syncSet = new LinkedHashSet<String>();
        /**
         * String user contexts of accepted requests, deduplicated the same way and joined into the
         * user context of the combined sync.
         */
        private LinkedHashSet<String> contextSet = new LinkedHashSet<String>();
        /**
         * Bitwise OR of the accepted requests' modes: bit 1 asks for a download, bit 2 records
         * that asyncLastFullDownload was requested.
         */
        private int syncMode;

        /**
         * Both queues are created here, so SRQ and IMQ exist only once startDatabaseService has
         * built this thread; beginSynchronize and getBackgroundSyncRequests depend on that.
         */
        BackgroundSynchronizationThread() {
            RbsDatabaseDelegate.this.IMQ = new SynchronizationRequestQueue();
            RbsDatabaseDelegate.this.SRQ = new SynchronizationRequestQueue();
        }

        @Override
        public void run() {
            // One context object is reused for every callback in every batch, so a handler sees
            // its fields overwritten between calls.
            SynchronizationContext syncContext = new SynchronizationContext();
            for (;;) {
                // Everything below runs only when peek reports queued requests, and the loop never
                // exits.
                if (SRQ.peek()) {
                    // Draining all of SRQ at once lets requests queued while the previous batch
                    // ran share a single sync.
                    while (SRQ.size() != 0) {
                        SynchronizationRequest request = SRQ.dequeue();
                        // Status 3 marks a request that has moved from SRQ into the current batch.
                        request.setSyncReqStatus(3);
                        IMQ.enqueue(request);
                    }
                    syncSet.clear();
                    contextSet.clear();
                    syncMode = 0;
                    String userContext;
                    // First pass: each request gets a status-1 callback; a returned action of 0
                    // cancels only that request, marking it status 2 so that it adds nothing to
                    // the merged sync and is skipped in the second pass.
                    ListIterator<SynchronizationRequest> IMQiter = IMQ.getRequestIterator();
                    while (IMQiter.hasNext()) {
                        SynchronizationRequest sr = IMQiter.next();
                        // The cast requires each request's context to be a String or null.
                        userContext = (String) sr.getContext();
                        syncContext.setUserContext(userContext);
                        GenericList<SynchronizationGroup> sgs = sr.getSyncReqGroups();
                        syncContext.setStatus(1);
                        int action = onSynchronizeCallback(sgs, syncContext);
                        if (action == 0) {
                            sr.setSyncReqStatus(2);
                            continue;
                        }
                        // Accepted requests add their groups, their mode bits and any non-null
                        // context.
                        for (SynchronizationGroup syncGroup : sr.getSyncReqGroups()) {
                            syncSet.add(syncGroup.getName());
                        }
                        // Example: an upload-only request (mode 0) and one with a download plus
                        // asyncLastFullDownload (mode 3) combine to mode 3.
                        syncMode |= sr.getSyncReqMode();
                        if (userContext != null) {
                            contextSet.add(userContext);
                        }
                    }
                    boolean failed;
                    Exception syncException;
                    try {
                        failed = false;
                        syncException = null;
                        // When every request was cancelled the set is empty: no sync runs, failed
                        // stays false and the second pass finds no request to report to.
                        if (syncSet.size() > 0) {
                            // The set prints as "[a, b]"; replacing the brackets with spaces and
                            // trimming leaves "a, b". Example: requests for groups a,b and b,c
                            // yield "a, b, c".
                            String allSyncGroups = syncSet.toString().replace('[', ' ').replace(']', ' ').trim();
                            JsonObject syncContextEx = new JsonObject();
                            boolean uploadOnly = false;
                            // The batch is upload-only only when no accepted request asked for a
                            // download, that is when bit 1 is clear in the merged mode;
                            // internalSynchronize passes this flag on to the sync parameters.
                            if ((syncMode & 1) == 0) {
                                uploadOnly = true;
                            }
                            syncContextEx.put("uploadOnly", uploadOnly + "");
                            // Clears any exception left on the shared context by the previous
                            // batch.
                            syncContext.setException(null);
                            String allUserContext = contextSet.toString().replace('[', ' ').replace(']', ' ').trim();
                            syncContext.setUserContext(allUserContext);
                            // No status listener is passed, so progress reaches only a default
                            // listener, and only when tracing or performance monitoring is on.
                            internalSynchronize(allSyncGroups, null, syncContext, syncContextEx);
                        }
                    } catch (SynchronizeException ex) {
                        failed = true;
                        syncException = ex;
                    } catch (Exception e) {
                        failed = true;
                        syncException = new SynchronizeException(23300, e);
                    }

                    // Second pass: each request that was not cancelled gets a final callback, with
                    // status 5 and the shared exception on failure or status 4 on success.
                    IMQiter = IMQ.getRequestIterator();
                    while (IMQiter.hasNext()) {
                        SynchronizationRequest sr = IMQiter.next();
                        if (sr.getSyncReqStatus() == 2) {
                            continue;
                        }
                        syncContext.setUserContext(sr.getContext());
                        GenericList<SynchronizationGroup> sgs = sr.getSyncReqGroups();
                        if (failed) {
                            syncContext.setStatus(5);
                            syncContext.setException(syncException);
                        } else {
                            syncContext.setStatus(4);
                            syncContext.setException(null);
                        }
                        // When the profile uses async replay and no request in the batch set bit
                        // 2, status 6 replaces the status set above, for failures as well as
                        // successes.
                        if (getSynchronizationProfile().getAsyncReplay() && (syncMode & 2) == 0) {
                            syncContext.setStatus(6);
                        }
                        //onSynchronizeCallback will call callbackhandler which may cause beginSynchronize or synchronize calls
                        onSynchronizeCallback(sgs, syncContext);
                    }
                    // IMQ is emptied only after all final callbacks; requests that those callbacks
                    // queue land in SRQ and form the next batch.
                    IMQ.clear();
                }
            }
        }
    }

    /**
     * Created once by startDatabaseService and never stopped in this class.
     */
    private BackgroundSynchronizationThread  BGSyncThread;
    /**
     * Requests waiting for the background thread, filled by beginSynchronize.
     */
    private SynchronizationRequestQueue SRQ;
    /**
     * Requests the background thread has taken for the current batch; empty between batches.
     */
    private SynchronizationRequestQueue IMQ;

    /**
     * Per-thread flag that is true while that thread is inside the handler's onSynchronize; an
     * unset value counts as false.
     */
    private ThreadLocal<Boolean> _isInsideCallbackHandler = new ThreadLocal<Boolean>();
    /**
     * Every onSynchronize notification goes through here. A second call on the same thread from
     * inside the handler throws IllegalStateException, which makes synchronize calls from the
     * callback fail; beginSynchronize sends no notification, so it can still be called there. The
     * finally resets the flag even when the handler throws.
     */
    private int onSynchronizeCallback(GenericList<SynchronizationGroup> groups, SynchronizationContext context) {
        if (_isInsideCallbackHandler.get() != null && _isInsideCallbackHandler.get().booleanValue()) {
            throw new IllegalStateException("nested synchronize call is detected because of synchronize method is invoked in onSynchronize callback");
        }
        _isInsideCallbackHandler.set(Boolean.TRUE);
        try {
            return getCallbackHandler().onSynchronize(groups, context);
        } finally {
            _isInsideCallbackHandler.set(Boolean.FALSE);
        }
    }

    /**
     * Queues a request for the background thread and returns at once. The mode is 0 for
     * upload-only or 1 otherwise, plus bit 2 for asyncLastFullDownload; for example, uploadOnly
     * false with asyncLastFullDownload true gives mode 3. Upload-only requests are refused with
     * code 23303 unless the synchronization profile uses async replay.
     */
    public void beginSynchronize(GenericList<SynchronizationGroup> sgs, Object context, boolean uploadOnly, boolean asyncLastFullDownload) {
        checkIfInitialized();
        if (!getSynchronizationProfile().getAsyncReplay() && uploadOnly) {
            throw new SynchronizeException(23303, "uploadOnly can only be true if it is async replay");
        }
        SynchronizationRequest req = new SynchronizationRequest();
        // Null means every group in the metadata except system, initialSync and unsubscribe.
        if (sgs == null) {
            //null for all non-system publications
            sgs = new GenericList<SynchronizationGroup>();
            for (String groupName : metadata.getSynchronizationGroups()) {
                if (!isSystemSynchronizationGroup(groupName)) {
                    sgs.add(getSynchronizationGroup(groupName));
                }
            }
        }
        // The groups are copied into a new list, so later changes to the caller's list do not
        // alter the queued request.
        GenericList<SynchronizationGroup> groups = new GenericList<SynchronizationGroup>();
        groups.addAll(sgs);
        req.setSyncReqGroups(groups);
        req.setContext(context);
        if (uploadOnly) {
            req.setSyncReqMode(0);
        } else {
            req.setSyncReqMode(1);
        }
        if (asyncLastFullDownload) {
            req.setSyncReqMode(req.getSyncReqMode() | 2);
        }
        // Status 1 marks a request still waiting in SRQ; the background thread changes it to 3
        // when it takes the request.
        req.setSyncReqStatus(1);
        SRQ.enqueue(req);
    }

    /**
     * Same as the four-argument form with asyncLastFullDownload set to false.
     */
    @Override
    public void beginSynchronize(GenericList<SynchronizationGroup> sgs, Object context, boolean uploadOnly) {
        beginSynchronize(sgs, context, uploadOnly, false);
    }

    /**
     * Collects the outstanding background requests in a newly built list: those of the current
     * batch (IMQ) first, then those still waiting (SRQ).
     */
    @Override
    public GenericList<SynchronizationRequest> getBackgroundSyncRequests() {
        GenericList<SynchronizationRequest> requests = new GenericList<SynchronizationRequest>();
        IMQ.copyRequestsTo(requests);
        SRQ.copyRequestsTo(requests);
        return requests;
    }

    /**
     * Records that the passport header was stripped from the connection's HTTP headers while
     * tracing was off, so the strip happens only once; internalSynchronize clears it whenever
     * tracing sets a new passport.
     */
    private boolean isPassportHeaderRemoved;

    /**
     * Resets the stored last download time, on the given connection, of every group that has
     * synced at least once, except initialSync.
     */
    @Override
    protected void resetDownloadTime(ConnectionWrapper conn) {
        try {
            for (String synchronizationGroup : metadata.getSynchronizationGroups()) {
                if (!synchronizationGroup.equals("initialSync") && isSynchronized(synchronizationGroup)) {
                    ((Connection) conn.getConnection()).resetLastDownloadTime(synchronizationGroup);
                }
            }
        } catch (ULjException ex) {
            // A library error is reported as PersistenceException 21012.
            throw new PersistenceException(21012, ex.toString());
        }
    }
    /**
     * Determines whether a synchronization group is downloaded at least once.
     *
     * @return true if senchronized at least once
     */
    @Override
    public boolean isSynchronized(String synchronizationGroup) {
        // A group counts as synchronized when its last download time is after the epoch; because
        // getLastSynchronizationTime returns the epoch on a library error, such an error reads as
        // never synchronized.
        checkIfInitialized();
        synchronized (this) { // lock the delegate instance
            Date _lastSyncTime = getLastSynchronizationTime(synchronizationGroup);
            return _lastSyncTime.getTime() > 0;
        }
    }

    /**
     * Gets the time stamp of the last synchronization for the sepecified synchronization group.
     *
     * @return the time the last synchronization occurred
     */
    @Override
    public Date getLastSynchronizationTime(String synchronizationGroup) {
        checkIfInitialized();
        ConnectionWrapper _conn = null;
        // Reads the library's stored last download time for the group on a read connection, which
        // finally releases whether or not the read succeeded.
        try {
            _conn = acquireDBReadConnection();
            Connection connection = (Connection) _conn.getConnection();
            return connection.getLastDownloadTime(synchronizationGroup);
        } catch (ULjException ex) {
            // A library error is reported as the epoch instead of being thrown.
            return new Date(0);
        } finally {
            if (_conn != null) {
                releaseDBConnection();
            }
        }
    }

    @Override
    public void synchronize(String synchronizationGroups,
                            Object userContext,
                            SyncStatusListener listener) {
        checkIfInitialized();
        SynchronizationContext syncContext = null;
        if (userContext != null) {
            syncContext = new SynchronizationContext();
            syncContext.setUserContext(userContext);
            syncContext.setStatus(1);
        }
        // Null groups mean all non-system groups, joined with commas and no spaces.
        if (synchronizationGroups == null) {
            synchronizationGroups = getNonSystemSynchronzationGroupCommaSeperated().toString();
        }
        // Takes the same callback-wrapped path as synchronize(String), but passes on the caller's
        // context and listener.
        synchronizeWithCallback(synchronizationGroups, userContext, listener, null);
    }

    /**
     * Lazy cache mapping each group name to the names of its entities; see getPublications.
     */
    private Hashtable<String, Vector<String>> _publicationMBOs;

    /**
     * Performs one blocking sync of the comma-separated groups, and because it is synchronized on
     * the delegate it never overlaps another. It saves the profile credentials, merges the
     * connection settings, packs a JSON block into the authentication parameters, sets up the
     * stream, calls the library's synchronize, then finishes replayed operations and reloads the
     * personalization parameters. Failures inside the try leave as SynchronizeException 23300, and
     * the finally records performance counters, releases the connection and posts any trace
     * message.
     */
    private synchronized void internalSynchronize(String synchronizationGroup,
                                                  SyncStatusListener listener,
                                                  SynchronizationContext syncContext,
                                                  JsonObject syncContextEx) {
        E2ETraceMessage traceMessage = null;
        boolean hasException = false;
        String errorMessage = null, exceptionMessage = null;
        int errorCode = 0;
        // Initial-sync handling applies when the group is literally initialSync, or whenever the
        // key generator's initSync() reports true, whatever the group.
        boolean isInitialSync = "initialSync".equals(synchronizationGroup) || RbsKeyGenerator.getInstance(fullPackageName).initSync();
        String mlServerHost = null;
        int mlServerPort = 0;
        String syncUsername = null, syncPassword = null;
        String intervalName = null;
        ConnectionProfile interProfile  = null;
        String sysPlatform = null;
        SyncParms syncParams = null;
        ConnectionWrapper _conn = null;
        AbstractPersonalizationParameters _pp = getPersonalizationParameters();
        _pp.setUsername(getSynchronizationProfile().getUserName());
        _pp.setPassword(getSynchronizationProfile().getPassword());
        _pp.saveUserNamePassword();
        Application.getInstance().getApplicationSettings().checkApplicationSettingsAvailable();
        // The initial-sync profile, the application settings and the synchronization profile are
        // applied to one fresh profile in that order, and all later settings are read from it.
        interProfile = new ConnectionProfile();
        interProfile.applyProperties(_initialSyncProfile);
        interProfile.applyProperties(Application.getInstance().getApplicationSettings());
        interProfile.applyProperties(getSynchronizationProfile());
        mlServerHost = interProfile.getServerName();
        mlServerPort = interProfile.getPortNumber();
        syncUsername = interProfile.getUserName();
        syncPassword = interProfile.getPassword();
        intervalName = null;
        // The interval name holds the group, host and port; finally uses the same string to stop
        // the interval and to fetch its measurement.
        if (PerformanceAgentServiceImpl.isEnabled) {
            intervalName = "Synchronize(" + synchronizationGroup + ", " + mlServerHost + ", " + mlServerPort + ")";
            PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,  PerformanceAgentServiceImpl.HttpRequest);
        }
        sysPlatform = interProfile.getProperty("os");
        syncParams = null;
        _conn = null;
        MyListener uljStatusListener = null;

        try {
            JsonObject json = new JsonObject();
            // The JSON block carries the protocol version, device id, app name and id, operating
            // system and groups, and later the personalization keys.
            json.put("pv", "" + getProtocolVersion());
            json.put("pid", PidUtil.getId());
            if (appName != null) {
                json.put("app", appName);
            }
            json.put("appId", Application.getInstance().getApplicationIdentifier());
            if (sysPlatform != null) {
                json.put("os", sysPlatform);
            }
            // An initial sync also sends the id of every extended entity by name and, for each
            // entity whose name ends in _pull_pq, its attribute names numbered from 1 in attribute
            // order; for example, attributes a and b give {"a":1,"b":2}.
            if (isInitialSync) {
                JsonObject mboMap = new JsonObject();
                JsonObject jsonPQTableMap = new JsonObject();
                for (EntityMetaData emd : metadata.getEntityList()) {
                    if (emd instanceof EntityMetaDataEx) {
                        mboMap.put(emd.getName(), emd.getId());
                    }
                    if (emd.getName().endsWith("_pull_pq")) {
                        JsonObject attrTableMap = new JsonObject();
                        int index = 1;
                        for (AttributeMetaData attr : emd.getAttributes()) {
                            attrTableMap.put(attr.getName(), index++);
                        }
                        jsonPQTableMap.put(emd.getName(), attrTableMap);
                    }
                }
                json.put("mboMap", mboMap);
                json.put("pqTableMap", jsonPQTableMap);
                json.put("publications", synchronizationGroup);
                json.put("isInitialSync", String.valueOf(isInitialSync));
            } else {
                json.put("publications", synchronizationGroup);
            }
            // The change log flag is copied from the profile as a string, defaulting to false.
            json.put("cle", interProfile.getProperty("changeLogEnabled", "false"));

            // Async replay is never used for an initial sync; otherwise the profile's asyncReplay
            // setting decides, defaulting to true when unset.
            boolean async = false;
            if (!isInitialSync) {
                async = interProfile.getBoolean("asyncReplay", true);
            }
            json.put("_as", async + "");
            if (syncContextEx == null) {
                syncContextEx = new JsonObject();
            }
            syncContextEx.put("async", async + "");

            // With async replay and a non-empty replay queue, a batchNotify operation row is saved
            // that names the groups and, if given, the user context; that context must then be a
            // String, or PersistenceException 21106 is thrown.
            if (async && !isReplayQueueEmpty()) {
                OperationReplay rq = (OperationReplay) getEntityDelegate("OperationReplay").newEntity();
                rq.setComponent(getMetaData().getName());
                JsonObject parameter = new JsonObject();
                if (syncContext != null) {
                    Object userContext = syncContext.getUserContext();
                    if (userContext != null) {
                        if (!(userContext instanceof String)) {
                            throw new PersistenceException(21106,
                                                           "user context must be string for async operation replay");
                        } else {
                            parameter.put("userContext", userContext);
                        }
                    }
                }
                parameter.put("synchronizationGroup", synchronizationGroup);
                rq.setParameters(parameter.toString());
                rq.setOperation("batchNotify");
                rq.save();
            }

            // The merged credentials are copied into the personalization parameters, whose keys
            // are merged into the JSON below.
            AbstractPersonalizationParameters pp = getPersonalizationParameters();
            pp.setUsername(syncUsername);
            pp.setPassword(syncPassword);
            // The user name sent to the server is the profile user name, an @ and the domain name.
            syncUsername = syncUsername + "@" + interProfile.getDomainName();

            json.putAll(pp.getAllPersonalizationKeys());
            // The JSON text is encoded as UTF-8 and then as Base64.
            String jsonText = json.toString();
            byte[] bin = StringUtil.toUTF8(jsonText);
            String authParam = BinaryUtil.toStringBase64(bin);

            boolean isHttps = interProfile.getNetworkProtocol().equalsIgnoreCase("https");

            // split the authParam into 16 segments
            int maxLen = 4000; // max length of a segment
            // Ceiling division: a 9000-character string needs (9000+3999)/4000 = 3 segments, cut
            // at 0-4000, 4000-8000 and 8000-9000; the other 13 slots hold x, and all 16 are joined
            // with commas. More than 16 segments, that is over 64000 characters, is refused with
            // code 23301.
            int size = (authParam.length() + maxLen - 1) / maxLen; // length of segments we need
            if (size > 16) {
                throw new SynchronizeException(23301,
                                               "the whole length of personalization parameters exceeds the limit of authenticate parameters and the safe length is 512 bytes");
            }
            String[] authList = new String[16];
            for (int i = 0; i < size; i++) {
                authList[i] = authParam.substring(i * maxLen, ((i + 1) * maxLen < authParam.length()) ? (i + 1) * maxLen : authParam.length());
            }
            // fill remain segments with 'x'
            for (int i = size; i < 16; i++) {
                authList[i] = "x";
            }
            // join the segments with ','
            StringBuffer sb = new StringBuffer(authParam.length() + size + 1);
            for (int i = 0; i < 16; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(authList[i]);
            }
            authParam = sb.toString();

            if (E2ETraceServiceImpl.getInstance().isTraceEnabled()) {
                traceMessage = E2ETraceServiceImpl.getInstance().createNewTraceMessage();
                String appcid = PidUtil.getId();
                if (appcid.startsWith("moca://")) {
                    appcid = appcid.substring(7);
                }
                traceMessage.addRequestHeader("X-SUP-APPCID", appcid);
                setPassportHeader(traceMessage.getPassport());
                if (isPassportHeaderRemoved) {
                    isPassportHeaderRemoved = false;
                }
            }

            // The write connection is held through the sync; finally releases it only when it was
            // acquired.
            _conn = acquireDBWriteConnection();
            Connection ulConnection = (Connection) _conn.getConnection();

            // Stream type 1 is used for HTTPS and 0 otherwise. The version passed to the sync
            // parameters is the domain name, an underscore and the script version.
            int stream_type = 0;
            if (isHttps) {
                stream_type = 1;
            }
            syncParams = ulConnection.createSyncParms(stream_type, syncUsername, interProfile.getDomainName() + "_" + scriptVersion());

            StreamHTTPParms streamParms = syncParams.getStreamParms();
            if (isHttps) {
                // Stream settings are read by key from the profile's network stream parameter
                // string; the trusted certificate setting applies only to HTTPS.
                String ts = NetworkStreamParams.extractValue("trusted_certificates",
                                                             interProfile.getNetworkStreamParams());
                if (ts != null) {
                    ((StreamHTTPSParms) streamParms).setTrustedCertificates(ts);
                }
            }

            String epk = NetworkStreamParams.extractValue("e2ee_public_key",
                                                          interProfile.getNetworkStreamParams());
            if (epk != null && epk.length() > 0) {
                streamParms.setE2eePublicKey(epk);
            }
            String compression = NetworkStreamParams.extractValue("compression",
                                                                  interProfile.getNetworkStreamParams());
            // zlib compression is turned on only when the compression setting is zlib, in any
            // case. Each window size defaults to 12 when absent, and a non-numeric value throws
            // NumberFormatException, which the generic catch turns into a SynchronizeException.
            if (compression != null && compression.equalsIgnoreCase("zlib")) {
                streamParms.setZlibCompression(true);
                String zlib_upload_window_size = NetworkStreamParams.extractValue("zlib_upload_window_size",
                                                                                  interProfile.getNetworkStreamParams());
                if (zlib_upload_window_size == null) {
                    streamParms.setZlibUploadWindowSize(12);
                } else {
                    streamParms.setZlibUploadWindowSize(Integer.parseInt(zlib_upload_window_size));
                }
                String zlib_download_window_size = NetworkStreamParams.extractValue("zlib_download_window_size",
                                                                                    interProfile.getNetworkStreamParams());
                if (zlib_download_window_size == null) {
                    streamParms.setZlibDownloadWindowSize(12);
                } else {
                    streamParms.setZlibDownloadWindowSize(Integer.parseInt(zlib_download_window_size));
                }
            } else {
                streamParms.setZlibCompression(false);
            }
            streamParms.setHost(mlServerHost);
            streamParms.setPort(mlServerPort);

            String urlSuffix = NetworkStreamParams.extractValue("url_suffix",
                interProfile.getNetworkStreamParams());

            // Example: with no url_suffix, application id app1 and package pkg, the suffix becomes
            // /ml/app1/pkg.
            if (urlSuffix == null) {
                urlSuffix = "";
            }
            urlSuffix = urlSuffix + "/ml/" + Application.getInstance().getApplicationIdentifier() + "/" + fullPackageName;
            // The request line is only recorded in the trace; the stream settings are what the
            // library uses.
            if (traceMessage != null) {
                String requestLine = "POST " + ((isHttps) ? "https://" : "http://") + mlServerHost + ":" + mlServerPort + "/" + urlSuffix + " HTTP/1.1";
                traceMessage.setRequest(requestLine);
            }
            streamParms.setURLSuffix(urlSuffix);
            //add http credentials, custom headers and cookies of the connection properties to the extra parameters
            LoginCredentials lc = Application.getInstance().getConnectionProperties().getHttpCredentials();
            // Extra parameters are key="value"; pairs: the HTTP credentials when set, each
            // custom_header from the stream settings, each connection HTTP header as key:value,
            // and one set_cookie value.
            String extraParameters = "";
            if (lc != null) {
                extraParameters = "http_userid=\"" + lc.getUserName() + "\";http_password=\"" + lc.getPassword() + "\";";
            }

            List<String> headers = NetworkStreamParams.extractListValue("custom_header", interProfile.getNetworkStreamParams());
            String cookie = NetworkStreamParams.extractValue("set_cookie", interProfile.getNetworkStreamParams());

            for (String header : headers) {
                extraParameters += "custom_header=\"" + header + "\";";
            }
            StringProperties httpHeaders = Application.getInstance().getConnectionProperties().getHttpHeaders();
            if (httpHeaders != null) {
                for (String key : httpHeaders.keys()) {
                    // While tracing is off, the first passport header seen is removed from the
                    // connection's headers and not sent, and the flag stops this from happening
                    // again until tracing sets a new passport.
                    if(!isPassportHeaderRemoved && !E2ETraceServiceImpl.getInstance().isTraceEnabled() && key.equalsIgnoreCase(E2ETraceServiceImpl.PASSPORT_HEADER_KEY)) {
                        httpHeaders.remove(key);
                        isPassportHeaderRemoved = true;
                        continue;
                    }
                    String value = httpHeaders.item(key);
                    extraParameters += "custom_header=\"" + key + ":" + value + "\";";
                    if (traceMessage != null) {
                        traceMessage.addRequestHeader(key, value);
                    }
                }
            }
            // Connection cookies are added to any set_cookie stream setting as key=value items
            // separated by commas; for example, the setting a=1 plus cookie b=2 gives a=1,b=2.
            StringProperties httpCookies = Application.getInstance().getConnectionProperties().getHttpCookies();
            if (httpCookies != null) {
                for (String key : httpCookies.keys()) {
                    String value = httpCookies.item(key);
                    if (cookie == null || cookie.length() == 0) {
                        cookie = key + "=" + value;
                    } else {
                        cookie += "," + key + "=" + value;
                    }
                }
            }
            if (cookie != null && cookie.length() != 0) {
                extraParameters += "set_cookie=\"" + cookie + "\";";
            }

            /**
             * remove the trailing semicolon ";" of extraParameters if present.
             */
            if(extraParameters.endsWith(";")){
            	extraParameters = extraParameters.substring(0, extraParameters.length()-1);

            }
            // An empty string is never set, so no extra parameters reach the stream when none were
            // gathered.
            if (extraParameters.length() > 0) {
                streamParms.setExtraParameters(extraParameters);
            }
            // The password sent to the server has an @ and the device id appended.
            if (syncPassword != null) {
                if (interProfile.getCertificate() != null) {
                    syncPassword = null;
                }
                syncPassword = syncPassword + "@" + PidUtil.getId();
                syncParams.setPassword(syncPassword);
            }

            // The entity names of the groups, found through the cached group map, decide the table
            // order and are passed to the progress observer.
            String[] mboNames = DatabaseBase.getMBONames(synchronizationGroup, getPublications());
            syncParams.setUploadOnly(syncContextEx.getBoolean("uploadOnly"));
            syncParams.setAuthenticationParms(authParam);
            syncParams.setPublications(synchronizationGroup);
            syncParams.setTableOrder(getTableOrder(mboNames));
            // A progress observer is attached only when a listener was given or tracing or
            // performance monitoring is on; finally reads its byte counts and timings, so it
            // null-checks the observer.
            if (listener != null || E2ETraceServiceImpl.getInstance().isTraceEnabled() || PerformanceAgentServiceImpl.isEnabled) {
                Map<String, String> tableMBOMap = getTableMBOMap();
                syncParams.setSyncObserver(uljStatusListener = new MyListener(listener, null, mboNames, tableMBOMap));
            }
            StatementUtil.traceSynchronize(getConnectionProfile(), synchronizationGroup, syncContext, getRemoteId());
            EntityDelegate pDelegate = (EntityDelegate) delegateMap.get("packageproperties");
            // Blocks until the library's sync finishes or throws.
            ulConnection.synchronize(syncParams);

            clearNonOperationReplayTableCount();

            // The server's protocol version is read from the package properties row keyed
            // protocol_version and is 0 when that row is missing. After any sync except an initial
            // one, a device version above it raises ProtocolException 22700, which is first passed
            // to a DefaultCallbackHandler. Example: device 3 with server 2 fails, device 2 with
            // server 3 passes.
            int _pv = 0;
            AbstractPackageProperties props = (AbstractPackageProperties) pDelegate.findEntityWithKeys(new Object[] { "protocol_version" });
            if (props != null) {
                _pv = Integer.valueOf(props.getValue());
            }
            if (!isInitialSync) {
                if (getProtocolVersion() > _pv) {
                    String _msg = "deivce's protocol version is incompatible with the server's protocol version. (" +
                        getProtocolVersion() + " > " + _pv + ")";
                    ProtocolException _pe = new ProtocolException(22700, _msg, new Object[] {
                                                          getProtocolVersion(),
                                                          _pv });
                    CallbackHandler cb = getCallbackHandler();
                    if (cb instanceof DefaultCallbackHandler) {
                        ((DefaultCallbackHandler) cb).onMessageException(_pe);
                    }
                    throw _pe;
                }
            }
            // Reached only after a successful sync and version check: completed replays are
            // finished and the personalization parameters reloaded.
            operationReplayFinish();
            pp.load();
        } catch (ULjException _ex) {
            hasException = true;
            if (syncParams == null) {
                throw new SynchronizeException(23300, _ex.toString(), _ex);
            }
            // Error -1305 is passed to the application callback as a communication error, with the
            // stream's own error code.
            if (_ex.getErrorCode() == -1305) {
                errorCode = syncParams.getSyncResult().getStreamErrorCode();
                errorMessage = syncParams.getSyncResult().getStreamErrorMessage();
                String errorMsg = "MobiLink synchronization communication error with error code-" + errorCode + "\n";
                Application.getInstance().getApplicationCallback().onHttpCommunicationError(errorCode, errorMsg, new StringProperties());
            }
            int authValue = syncParams.getSyncResult().getAuthValue();
            // Error -1497 with auth value 3006 or 4000 calls the handler's login failure callback
            // and records error 401 with the message Authentication failed, changed to 412 for
            // 3006; a context is created if the caller passed none.
            if (_ex.getErrorCode() == -1497 && (authValue == 3006 || authValue == 4000)) {
                 getCallbackHandler().onLoginFailure();
                if (syncContext == null) {
                    syncContext = new SynchronizationContext();
                }
                errorCode = 401;
                errorMessage = "Authentication failed.";
                syncContext.setErrorCode(401);
                syncContext.setErrorMessage(errorMessage);
                if(authValue == 3006){
                	syncContext.setErrorCode(412);
                	errorCode = 412;
                }
            }
            String exMsg = _ex.toString();
            // The auth value and the exception are passed to AuthExceptionUtil before the
            // SynchronizeException is built.
            AuthExceptionUtil.checkAuthValueAfterSync(authValue, _ex);
            if (_ex.getErrorCode() == -1305) {
                exMsg += "Details:\nStreamErrorCode = " +
                    syncParams.getSyncResult().getStreamErrorCode() + "\n" +
                    "StreamErrorMessage = " +
                    syncParams.getSyncResult().getStreamErrorMessage() + "\n";
                errorCode = syncParams.getSyncResult().getStreamErrorCode();
                errorMessage = syncParams.getSyncResult().getStreamErrorMessage();
            }
            // if the synchronizationGroup is not system and the -857 error is not caused by INVALID_MOBILINK_ID_OR_PASSWORD.
            if (!"system".equals(synchronizationGroup)) {
                if (_ex.getErrorCode() == -857) {
                    if (_ex.getMessage().indexOf("INVALID_MOBILINK_ID_OR_PASSWORD") == -1) {
                        // synchronize the system group
                        errorCode = syncParams.getSyncResult().getStreamErrorCode();
                        errorMessage = syncParams.getSyncResult().getStreamErrorMessage();
                        try {
                            synchronize("system", null, null);
                        } catch (Exception ignore) {
                            Log.d( RbsDatabaseDelegate.class.getName(), "internalSynchronize", ignore);
                        }
                    }
                }
            }
            throw new SynchronizeException(23300, exMsg, _ex);
        } catch (Exception _ex) {
            hasException = true;
            if (errorMessage == null || errorMessage.equals("")) {
                errorMessage = _ex.getMessage();
            }
            throw new SynchronizeException(23300, _ex.toString(), _ex);
        } finally {
            // The sent, received and total byte counters come from the observer's running sums.
            if (PerformanceAgentServiceImpl.isEnabled) {
                PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
                // The listener exists only if it was set when the listener, tracing or performance
                // monitoring was active, and the interval only if interval measurement was on (an open
                // big string write turns it off), so both are null-checked here.
                MyListener myListener = syncParams != null ? (MyListener) syncParams.getSyncObserver() : null;
                MeasurementInterval measurement = PerformanceAgentServiceImpl.getInstance().getDelegate().getInterval(intervalName);
                if (myListener != null && measurement != null) {

                    long totalSentBytes = myListener.getTotalSentBytes();
                    long totalReceivedBytes = myListener.getTotalReceivedBytes();

                    measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_SENT, totalSentBytes);
                    measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_RECEIVED, totalReceivedBytes);
                    measurement.setCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_TOTAL, totalSentBytes + totalReceivedBytes);
                }
            }

            if (_conn != null) {
                releaseDBConnection();
            }
            // The trace message gets the observer's timings and byte counts and a made-up 500 or
            // 200 response; a 500 carries the first non-empty of the recorded error message, the
            // observer's stream error message or a fixed text.
            if (traceMessage != null) {
                // uljStatusListener is null here if the failure happened before the observer
                // was set, so its statistics are used only when it exists.
                if (uljStatusListener != null) {
                traceMessage.setFirstByteSent(uljStatusListener.getFirstByteSent());
                traceMessage.setLastByteSent(uljStatusListener.getLastByteSent());
                traceMessage.setFirstByteRcvd(uljStatusListener.getFirstByteReceived());
                // if we did not receive anything back from server, set last byte received to time of sync end
                traceMessage.setLastByteRcvd(uljStatusListener.getLastByteReceived() > 0 ? uljStatusListener.getLastByteReceived() : System.currentTimeMillis());
                traceMessage.setRecBytes(uljStatusListener.getTotalReceivedBytes());
                traceMessage.setSentBytes(uljStatusListener.getTotalSentBytes());
                }
                if (hasException) {
                    if (uljStatusListener != null && (errorMessage == null || errorMessage.equals(""))) {
                        errorMessage = uljStatusListener.getErrorMessage();
                    }
                    if (errorMessage == null || errorMessage.equals("")) {
                        errorMessage = "Synchronization exception !";
                    }
                    traceMessage.setResponseCode(500);
                    traceMessage.setResponseHeaders("HTTP/1.1  500  " + errorMessage);
                }
                else {
                    traceMessage.setResponseCode(200);
                    traceMessage.setResponseHeaders("HTTP/1.1 200 OK");
                }
                E2ETraceServiceImpl.getInstance().addMessage(traceMessage);
                Log.d( RbsDatabaseDelegate.class.getName(), "Added a trace message for current request to BTX.");
            }
        }
    }

    /**
     * Adds the encoded passport to the connection's HTTP headers, creating the header set if there
     * is none, and stores the set back so later requests send it.
     */
    private void setPassportHeader(String encodedPassport) {
        // The passport joins the app's own headers (such as X-SUP-APPCID), which stay.
        StringProperties sp = Application.getInstance().getConnectionProperties().getHttpHeaders();
        if (sp == null) {
            sp = new StringProperties();
        }
        sp.add(E2ETraceServiceImpl.PASSPORT_HEADER_KEY, encodedPassport);
        Application.getInstance().getConnectionProperties().setHttpHeaders(sp);
        Log.d(RbsDatabaseDelegate.class.getName(), "Passport is set in http headers." );
    }

    /**
     * Runs after each successful sync over every stored replay row: incomplete rows stay, rows of
     * this package's own component are deleted, and the others go to the entity delegate named by
     * their component. Example: component a.b.FooXyz gives entity Foo, the text after the last dot
     * minus its last three characters. The number of completed rows is then recorded.
     */
    private void operationReplayFinish() {
        checkIfInitialized();
        EntityDelegate operationReplayDelegate = getEntityDelegate("OperationReplay");
        GenericList<OperationReplay> operationReplays = operationReplayDelegate.findEntities((String[]) null, null);
        // The counter counts the completed replays, whose rows are deleted below.
        int replayCounter = 0;
        for (OperationReplay op : operationReplays) {
            if (!op.getCompleted()) {
                continue;
            }
            replayCounter++;

            String component = op.getComponent();
            if (!component.equals(getMetaData().getName())) {
                String entityName = component.substring(component.lastIndexOf('.') + 1);
                entityName = entityName.substring(0, entityName.length() - 3);
                getEntityDelegate(entityName).finishRbsReplayInternal(op);
            } else {
                op.delete();
            }
        }
        setDeletedReplayRowCount(replayCounter);
    }

    private boolean hasSyncParameters(String entityName) {
        checkIfInitialized();
        return delegateMap.containsKey(entityName.toLowerCase()) &&
            delegateMap.containsKey((entityName + "SynchronizationParameters").toLowerCase());
    }

    /**
     * Built once from the metadata and then reused, so later metadata changes are not seen.
     */
    private Hashtable<String, Vector<String>> getPublications() {
        if (_publicationMBOs != null) {
            return _publicationMBOs;
        }
        _publicationMBOs = new Hashtable<String, Vector<String>>();
        DatabaseMetaData dmd = getMetaData();
        for (String pub : dmd.getSynchronizationGroups()) {
            Vector<String> v = new Vector<String>();
            for (EntityMetaData emd : dmd.getEntitiesBySynchronizationGroups(pub)) {
                v.add(emd.getName());
            }
            _publicationMBOs.put(pub, v);
        }
        return _publicationMBOs;
    }

    private Map<String, String> _tableMBOMap;
    /**
     * Maps each entity's table name to its entity name, built once from the registered entity
     * delegates; the progress observer uses it to name the current entity.
     */
    private Map<String, String> getTableMBOMap() {
        if (_tableMBOMap == null) {
            _tableMBOMap = new HashMap<String, String>();
            for (ClassDelegate classDelegate : delegateMap.values()) {
                if (classDelegate instanceof EntityDelegate) {
                    EntityDelegate entityDelegate = (EntityDelegate) classDelegate;
                    EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();
                    _tableMBOMap.put(emd.getTable(), emd.getName());
                }
            }
        }
        return _tableMBOMap;
    }

    private Map<String, String> _mboTableMap;
    /**
     * The inverse of getTableMBOMap, from entity name to table, built once the same way;
     * getTableOrder uses it.
     */
    private Map<String, String> getMBOTableMap() {
        if (_mboTableMap == null) {
            _mboTableMap = new HashMap<String, String>();
            for (ClassDelegate classDelegate : delegateMap.values()) {
                if (classDelegate instanceof EntityDelegate) {
                    EntityDelegate entityDelegate = (EntityDelegate) classDelegate;
                    EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();
                    _mboTableMap.put(emd.getName(), emd.getTable());
                }
            }
        }
        return _mboTableMap;
    }

    /**
     * Lists tables in the order of the given entity names, each followed by its original-state
     * table when the entity has a pending attribute, and puts the ChangeLogImpl table last
     * wherever it appears. Example: entities A, ChangeLogImpl and B, with B pending, give
     * tA,tB,osB,tChangeLog, where osB is getOriginalStateTableName of tB.
     */
    private String getTableOrder(String[] mboNames) {
        StringBuilder result = new StringBuilder();
        Map<String, String> mboTableMap = getMBOTableMap();
        boolean hasChangeLogMbo = false;
        for (int i = 0; i < mboNames.length; i++) {
            if (mboNames[i].equals("ChangeLogImpl")) {
                hasChangeLogMbo = true;
            } else {
                if (result.length() != 0) {
                    result.append(",");
                }
                String tableName = mboTableMap.get(mboNames[i]);
                result.append(tableName);
                EntityMetaData emd = metadata.getEntityMap().item(mboNames[i]);
                boolean enablePending = emd.tryGetAttribute("pending") != null;
                if (enablePending) {
                    result.append(",");
                    String tableNameOs = getOriginalStateTableName(emd.getTable());
                    result.append(tableNameOs);
                }
            }
        }
        if (hasChangeLogMbo) {
            result.append(",");
            result.append(mboTableMap.get("ChangeLogImpl"));
        }
        return result.toString();
    }

    /**
     * Sync observer that turns the library's progress callbacks into ObjectSyncStatusData for a
     * status listener, while it records byte totals, first and last byte times and the last stream
     * error for tracing and performance counters.
     */
    private static class MyListener
        implements SyncObserver {
        private SyncStatusListener syncStatusListener;
        private com.sybase.persistence.Connection connection;
        private String [] mboNames;
        private Map<String, String> tableMBOMap;
        private String currentMBO;
        /**
         * Counts from the latest progress callback, passed on to the listener unchanged.
         */
        private long receivedByteCount;
        private int receivedRowCount;
        private long sentByteCount;
        private int sentRowCount;
        /**
         * Running sums of the byte counts of each callback.
         */
        private long totalReceivedBytes;
        private long totalSentBytes;
        /**
         * Wall-clock milliseconds. The first times are set once, guarded by the two flags, the
         * last times are overwritten on every matching state, and each stays 0 if its state never
         * occurs.
         */
        private long firstByteSent;
        private long lastByteSent;
        private long firstByteReceived;
        private long lastByteReceived;
        private boolean isFirstByteSentTimeSet;
        private boolean isFirstByteReceivedTimeSet;
        private int errorCode;
        private String errorMessage;

        /**
         * A null listener is replaced by a DefaultStatusListener on a fresh context, so
         * syncProgress always has a target.
         */
        public MyListener(SyncStatusListener syncStatusListener,
                          com.sybase.persistence.Connection connection,
                          String [] mboNames,
                          Map<String, String> tableMBOMap) {
            if (syncStatusListener != null) {
                this.syncStatusListener = syncStatusListener;
            } else { // callback with SynchronizationContext
                this.syncStatusListener = new DefaultStatusListener(new SynchronizationContext());
            }
            this.mboNames = mboNames;
            this.tableMBOMap = tableMBOMap;
            this.connection = connection;
        }

        long getTotalReceivedBytes() {
            return totalReceivedBytes;
        }

        long getTotalSentBytes() {
            return totalSentBytes;
        }

        /**
         * @return the firstByteSent
         */
        public long getFirstByteSent() {
            return firstByteSent;
        }

        /**
         * @return the lastByteSent
         */
        public long getLastByteSent() {
            return lastByteSent;
        }

        /**
         * @return the firstByteReceived
         */
        public long getFirstByteReceived() {
            return firstByteReceived;
        }

        /**
         * @return the lastByteReceived
         */
        public long getLastByteReceived() {
            return lastByteReceived;
        }

        /**
         * @return the errorCode
         */
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * @return the errorMessage
         */
        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Called by the library during the sync. It updates the current entity from the current
         * table, maps the library's state number to the listener's, records timings and totals,
         * and returns the listener's answer to the library.
         */
        public boolean syncProgress(int state, SyncResult result) {
            // ULjListener constants and SyncStatusListener constants are different
            String tableName = result.getCurrentTableName();
            if (tableName != null) {
                // The map's keys are metadata table names, and the library's bare name is looked
                // up wrapped in double quotes; when no table is reported, the previous entity is
                // kept.
                currentMBO = tableMBOMap.get("\"" + tableName + "\"");
            }
            // Unknown state numbers map to 0. States 2 and 7 also stamp the first byte sent and
            // received, states 5 and 9 the last ones, and state 14 stores the stream error
            // message.
            int mappedState = 0;
            switch (state) {
            case 0:
                mappedState = 0;
                break;
            case 1:
                mappedState = 22;
                break;
            case 2:
                if (!isFirstByteSentTimeSet) {
                    isFirstByteSentTimeSet = true;
                    firstByteSent = System.currentTimeMillis();
                }
                mappedState = 23;
                break;
            case 3:
                mappedState = 3;
                break;
            case 4:
                mappedState = 27;
                break;
            case 5:
                lastByteSent = System.currentTimeMillis();
                mappedState = 4;
                break;
            case 6:
                mappedState = 24;
                break;
            case 7:
                if (!isFirstByteReceivedTimeSet) {
                    isFirstByteReceivedTimeSet = true;
                    firstByteReceived = System.currentTimeMillis();
                }
                mappedState = 5;
                break;
            case 8:
                mappedState = 28;
                break;
            case 9:
                lastByteReceived = System.currentTimeMillis();
                mappedState = 25;
                break;
            case 10:
                mappedState = 10;
                break;
            case 11:
                mappedState = 6;
                break;
            case 12:
                mappedState = 7;
                break;
            case 13:
                mappedState = 21;
                break;
            case 14:
                //get error message from sync result object.
                errorMessage = result.getStreamErrorMessage();
                mappedState = 9;
                break;
            default:
                break;
            }
            receivedByteCount = result.getReceivedByteCount();
            receivedRowCount = result.getReceivedRowCount();
            sentByteCount = result.getSentByteCount();
            sentRowCount = result.getSentRowCount();
            totalReceivedBytes += receivedByteCount;
            totalSentBytes += sentByteCount;
            // The stream error code is overwritten on every callback, so it holds the latest
            // value.
            errorCode = result.getStreamErrorCode();
            return syncStatusListener.objectSyncStatus(new ObjectSyncStatusData(mappedState, connection, currentMBO, mboNames,
                                                                                receivedByteCount, receivedRowCount,
                                                                                sentByteCount, sentRowCount));
        }
    }

    /**
     * Joins every group except system, initialSync and unsubscribe with commas and no spaces, in
     * metadata order; for example, groups system, a and b give a,b, and an empty builder results
     * when only those three exist.
     */
    private StringBuilder getNonSystemSynchronzationGroupCommaSeperated() {
        DatabaseMetaData dmd = getMetaData();
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String pub : dmd.getSynchronizationGroups()) {
            if (isSystemSynchronizationGroup(pub)) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(pub);
        }
        return sb;
    }

    /**
     * Always throws; only the blocking onlineLogin is available.
     */
    @Override
    public void beginOnlineLogin(String userName, String password) {
        throw new UnsupportedOperationException("RBS dose not suppport async online login now.");
    }

    /**
     * Performs a login action using credentials.
     *
     * @param userName
     *            username for HTTP authentication or single sign on
     * @param password
     *            password for HTTP authentication or single sign on
     *
     * @return true if login succeed
     */
    @Override
    public boolean onlineLogin(String userName, String password) {
        // Under the delegate lock it stores the credentials in the profile and personalization
        // parameters, runs the initialSync group, saves the authentication and reports success; a
        // sync failure propagates, so true is returned only on success.
        checkIfInitialized();
        synchronized (this) {
            setSynchronizationProfileAndPersonalizationParameter(userName, password);
            synchronize("initialSync", null, null);
            saveAuthentication(userName, password);
            getCallbackHandler().onLoginSuccess();
        }
        return true;
    }

    /**
     * 2 after subscribe, 0 otherwise.
     */
    @Override
    public int getSubscriptionStatus() {
        if (mSubscribed) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Double-checked on serviceStarted: the unlocked test skips the lock once started, and the
     * locked test stops a second caller from registering another listener or thread. The
     * background thread is created only once for each delegate.
     */
    @Override
    protected void startDatabaseService() {
        if (serviceStarted) {
            return;
        }
        synchronized (this) {
            if (!serviceStarted) {
                getQueueConnection().setListener(new MessageListenerImpl(this));
                serviceStarted = true;
                if (this.BGSyncThread == null) {
                    BGSyncThread = new BackgroundSynchronizationThread();
                    BGSyncThread.start();
                }
            }
        }
    }

    @Override
    public void recover() {
    }


    /**
     * The initial sync runs first, so the flag is set only when it does not throw.
     */
    @Override
    public void subscribe() {
        checkIfInitialized();
        initialSync();
        mSubscribed = true;
    }

    /**
     *
     * @return true if an RBS initial sync was performed
     */
    private boolean initialSync() {
        // Runs the initialSync group up to two times, checks the key generator's initSync() before
        // each run and stops once it reports false; returns whether at least one run happened.
        boolean syncDone = false;
        checkIfInitialized();
        synchronized (this) {
            int _limit = 2;
            for (int _index = 1; _index <= _limit; _index++) {
                boolean _sync = false;
                _sync = _sync || RbsKeyGenerator.getInstance(fullPackageName).initSync();
                if (!_sync) {
                    break;
                }
                synchronize("initialSync", null, null);
                syncDone = true;
            }
        }
        return syncDone;
    }

    /**
     * Empties the local tables of LogRecordImpl, of every entity whose name ends in _pq and of
     * SISSubscription in one batch, releases the connection, then syncs the unsubscribe group
     * before clearing the subscribed flag. The metadata of each entity delegate must be
     * EntityMetaDataEx for the cast.
     */
    @Override
    public void unsubscribe() {
        checkIfInitialized();
        StringList sqls = new StringList();
        for (ClassDelegate delegate : delegateMap.values()) {
            if (!(delegate instanceof EntityDelegate)) {
                continue;
            }
            EntityDelegate entityDelegate = (EntityDelegate) delegate;
            EntityMetaDataEx emd = (EntityMetaDataEx) entityDelegate.getClassMetaData();
            String entityName = emd.getName();
            String tableName = emd.getTable();
            if (entityName.equals("LogRecordImpl") || entityName.endsWith("_pq") || entityName.equals("SISSubscription")) {
                sqls.add("DELETE FROM  " + tableName);
            }
        }
        ConnectionWrapper _conn = acquireDBWriteConnection();
        try {
            DatabaseBase.executeBatchSQLs(_conn, sqls);
        } finally {
            if (_conn != null) {
                releaseDBConnection();
            }
        }
        synchronize("unsubscribe");
        mSubscribed = false;
    }

    /**
     * Syncs all non-system groups; when there are none, the empty string is passed on.
     */
    @Override
    public void synchronize() {
        StringBuilder sb = getNonSystemSynchronzationGroupCommaSeperated();
        synchronize(sb.toString());
    }

    @Override
    public void synchronize(String synchronizationGroups) {
        if (synchronizationGroups == null) {
            synchronizationGroups = getNonSystemSynchronzationGroupCommaSeperated().toString();
        }
        synchronizeWithCallback(synchronizationGroups, null, null, null);
    }

    /**
     * Case-insensitive match against the three fixed groups that the default group lists leave
     * out.
     */
    private boolean isSystemSynchronizationGroup(String syncGroup) {
        if (syncGroup.equalsIgnoreCase("system")
                    || syncGroup.equalsIgnoreCase("initialSync")
                    || syncGroup.equalsIgnoreCase("unsubscribe")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void suspendSubscription() {
        throw new UnsupportedOperationException("RBS implementation dose not support suspendSubscription operation");
    }

    @Override
    public void resumeSubscription() {
        throw new UnsupportedOperationException("RBS implementation dose not support resumeSubscription operation");
    }

    @Override
    public void submitPendingOperations() {
        submitPendingOperations(null);
    }

    /**
     * Blocking sync with callbacks. The handler gets status 1 and may return 0 to skip the sync
     * silently. On SynchronizeException or PersistenceException it gets status 5 with the
     * exception before the exception is rethrown; on success it gets status 6 when the profile
     * uses async replay, else 4. The group names are split on commas and each is looked up as a
     * SynchronizationGroup.
     */
    private void synchronizeWithCallback(String synchronizationGroups,
                                         Object userContext,
                                         SyncStatusListener listener,
                                         JsonObject syncContextEx) {
        checkIfInitialized();
        SynchronizationContext syncContext = new SynchronizationContext();
        syncContext.setUserContext(userContext);
        GenericList<SynchronizationGroup> sgs = new GenericList<SynchronizationGroup>();
        for (String sg : StringUtil.getCommaSeparatedList(synchronizationGroups)) {
            sgs.add(getSynchronizationGroup(sg));
        }
        syncContext.setStatus(1);
        int _action = onSynchronizeCallback(sgs, syncContext);
        if (_action == 0) {
            return;
        }
        try {
            internalSynchronize(synchronizationGroups, listener, syncContext, syncContextEx);
        } catch (SynchronizeException ex) {
            syncContext.setException(ex);
            syncContext.setStatus(5);
            onSynchronizeCallback(sgs, syncContext);
            throw (ex);
        } catch (PersistenceException ex) {
            syncContext.setException(ex);
            syncContext.setStatus(5);
            onSynchronizeCallback(sgs, syncContext);
            throw (ex);
        }
        if (getSynchronizationProfile().getAsyncReplay()) {
            syncContext.setStatus(6);
        } else {
            syncContext.setStatus(4);
        }
        onSynchronizeCallback(sgs, syncContext);
    }

    /**
     * Saves the credentials, then prefers an initial sync; when none was needed it tries offline
     * login and falls back to onlineLogin. A SynchronizeException is rethrown, after the login
     * failure callback unless its message holds the invalid id or password marker.
     */
    @Override
    public void loginToSync(String username, String password) {
        try {
            checkIfInitialized();
            synchronized (this) {
                getSynchronizationProfile().setUserName(username);
                getSynchronizationProfile().setPassword(password);
                getPersonalizationParameters().setUsername(username);
                getPersonalizationParameters().setPassword(password);
                getPersonalizationParameters().saveUserNamePassword();
                if (initialSync()) {
                    saveAuthentication(username, password);
                } else if (!offlineLogin(username, password)) {
                    onlineLogin(username, password);
                }
            }
        }
        catch (SynchronizeException ex) {
        	if (ex.getMessage().indexOf("INVALID_MOBILINK_ID_OR_PASSWORD") == -1) {
                getCallbackHandler().onLoginFailure();
            }
            throw ex;
        }
    }

    @Override
    public int getSchemaVersion() {
        // Fixed schema version for this delegate.
        return 2;
    }

    /**
     * Clears the lock manager's payload and drops it; a later call finds it null and does nothing.
     */
    @Override
    public void closeDBConnection() {
        checkIfInitialized();
        synchronized (this) {
            if (lockManager != null) {
                lockManager.clearPayload();
                lockManager = null;
            }
        }
    }

    /**
     * Created lazily with double-checked locking from the connection profile and package name,
     * once per delegate.
     */
    @Override
    public QueueConnection getQueueConnection() {
        if (_queueConnection == null) {
            synchronized (this) {
                if (_queueConnection == null) {
                    _queueConnection = new QueueConnectionImpl(getConnectionProfile(), getFullPackageName());
                }
            }
        }
        return _queueConnection;
    }

    /**
     * Under the delegate lock it resets every synchronization-parameter delegate and the
     * personalization parameters, closes the connection and deletes the database when it exists,
     * and marks the database as not created.
     */
    @Override
    public void deleteDatabase() {
        checkIfInitialized();
        synchronized (this) {
            for (ClassDelegate classDelegate : delegateList) {
                if (classDelegate instanceof SyncParamEntityDelegate) {
                    SyncParamEntityDelegate entityDelegate = (SyncParamEntityDelegate) classDelegate;
                    entityDelegate.reset();
                }
            }
            if (getPersonalizationParameters() != null) {
                getPersonalizationParameters().reset();
            }
            if (DatabaseBase.databaseExists(DSI)) {
                closeDBConnection();
                DatabaseBase.deleteDatabase(DSI);
            }
            databaseCreated = false;
        }
    }

    /**
     * Ids come from this package's key generator, not from the database.
     */
    @Override
    public long generateId() {
        checkIfInitialized();
        return RbsKeyGenerator.getInstance(fullPackageName).generateSurrogateKey();
    }

    /**
     * Cached remote id; stays null while none is known.
     */
    private String _remoteId = null;
    /**
     * Reads the remote id of the first key row and caches it. The value "." is not cached, so null
     * is returned and the lookup repeats on the next call; errors are logged and also give null.
     */
    @Override
    protected String getRemoteId() {
        try {
            if (_remoteId != null) {
                return _remoteId;
            }
            GenericList<RbsKeyGenerator> keys = RbsKeyGenerator.getInstance(fullPackageName).findAll();
            if (keys.size() > 0) {
                String remoteId = keys.get(0).getRemoteId();
                if (!".".equals(remoteId)) {
                    _remoteId = remoteId;
                }
            }
            return _remoteId;
        } catch (Exception e) {
            Log.d( RbsDatabaseDelegate.class.getName(), "getRemoteId", e);
            return null;
        }
    }

    /**
     * Builds one create publication statement per group, listing each entity's table and, for
     * entities with a pending attribute that are not system entities, the original-state table as
     * well. Example: group g with pending table t1 and plain table t2 gives create publication
     * "g"( table t1, table os1, table t2).
     */
    @Override
    protected StringList getCreatePublicationStatement() {
        StringList statements = new StringList();
        StringBuilder createPublications = null;
        for (String synchronizationGroup : metadata.getSynchronizationGroups()) {
            createPublications = new StringBuilder();
            createPublications.append(String.format("create publication \"%s\"", synchronizationGroup));
            createPublications.append("(");
            boolean first = true;
            for (EntityMetaData emd : metadata.getEntitiesBySynchronizationGroups(synchronizationGroup)) {
                if (first) {
                    first = false;
                } else {
                    createPublications.append(",");
                }
                createPublications.append(" table ");
                createPublications.append(emd.getTable());
                boolean enablePending = emd.tryGetAttribute("pending") != null;
                if (enablePending && !isSystemEntity(emd)) {
                    createPublications.append(", table ");
                    createPublications.append(getOriginalStateTableName(emd.getTable()));
                }
            }
            createPublications.append(")");
            statements.add(createPublications.toString());
        }
        return statements;
    }

    /**
     * Appends the sync clause to a create table statement: download-only sync wins when both flags
     * are set, a local table is taken out of sync, and otherwise nothing is added.
     */
    @Override
    void createTableSynchronizedConstraint(StringBuffer createTableSql,
                                           boolean synchronizeDownload,
                                           boolean localTable) {
        if (synchronizeDownload) {
            createTableSql.append(",synchronize download");
        }
        else if (localTable) {
            createTableSql.append(",synchronize off");
        }
    }
}
