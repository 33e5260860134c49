package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.DemoDB;
import com.example.model.DemoPersonalizationParameters;
import com.example.model.Sale;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.util.PidUtil;
import com.sybase.messaging.common.AndroidContext;
import com.sybase.mo.StandInMessagingServer;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sybase.collections.GenericList;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.mo.MessagingClientMoObject;
import com.sybase.mobile.Application;
import com.sybase.mobile.util.e2etrace.E2ETraceLevel;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceServiceImpl;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.sup.client.mbs.SupHandler;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.SynchronizationContext;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.persistence.SynchronizeException;
import com.sybase.persistence.ProtocolException;
import com.sybase.persistence.LoginCredentials;
import com.sybase.persistence.ObjectSyncStatusData;
import com.sybase.persistence.SyncStatusListener;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Replication synchronization jobs of the RBS database delegate, against the stand-in sync server
 * (a consolidated H2 database on 127.0.0.1); the test plays the server's back end through its tables.
 */
@RunWith(RobolectricTestRunner.class)
public class RbsSyncTest {
    /**
     * syncPort and messaging are static so the servers started by the first setUp serve every
     * later test in the same process; messaging being non-null means that setup has already run.
     */
    private static int syncPort;
    private static StandInMessagingServer messaging;
    private DatabaseDelegate db;
    /**
     * One handler per test instance, registered with that test's new db in setUp.
     */
    private final Recorder events = new Recorder();
    private Connection server;

    /**
     * Binds port 0 so the OS picks a free port, then closes the socket at once; the number is used
     * for the H2 server and, in the error test, as a port with nothing listening.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (messaging == null) { // an app registers once, against the messaging server
            messaging = new StandInMessagingServer(0);
            int port = messaging.start();
            messaging.addUser("ann", "pw");
            syncPort = freePort();
            // -ifNotExists lets the consolidated database be created on its first connection,
            // inside a new temporary directory.
            Server.createTcpServer("-tcpPort", "" + syncPort, "-ifNotExists", "-baseDir",
                    Files.createTempDirectory("consolidated").toString()).start();
            Application app = Application.getInstance();
            if (app.getApplicationIdentifier() == null) { // Application is set up once a process
                app.setApplicationIdentifier("demo");
            }
            app.setApplicationContext(RuntimeEnvironment.getApplication());
            AndroidContext.setContext(RuntimeEnvironment.getApplication());
            SupHandler.getInstance().setContect(RuntimeEnvironment.getApplication());
            // Points the Application at the messaging server's own port, with the user ann just
            // added there, before registerApplication.
            app.getConnectionProperties().setActivationCode(null);
            app.getConnectionProperties().setServerName("127.0.0.1");
            app.getConnectionProperties().setPortNumber(port);
            app.getConnectionProperties().setLoginCredentials(new LoginCredentials("ann", "pw"));
            app.registerApplication(30);
        }
        // DATABASE_TO_UPPER=FALSE keeps the quoted lower-case table and column names used below as
        // written; the connection is opened anew for every test.
        server = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + syncPort
                + "/consolidated;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "sa");
        // Dropping everything first means each test starts from an empty back end, whatever the
        // previous test left behind.
        sql("drop all objects");
        // The back-end account for user ann in domain dom, its password built from pw, @ and the
        // PidUtil id; the domain dom is set on the sync profile below.
        sql("create user if not exists \"ann@dom\" password '" + "pw@" + PidUtil.getId() + "' admin");
        sql("create table \"demo_package_properties\"(\"key\" varchar(100) primary key, \"value\" varchar(300))");
        // A protocol_version of 3 is what the passing tests sync against; the error test lowers it
        // to 2 to provoke a ProtocolException.
        sql("insert into \"demo_package_properties\" values('protocol_version', '3')");
        sql("create table \"demo_key_generator\"(\"first_id\" bigint, \"last_id\" bigint, \"next_id\" bigint,"
                + " \"remote_id\" varchar(100), \"batch_id\" bigint, primary key(\"remote_id\", \"batch_id\"))");
        // Two key batches for remote id r1, ids 1000 to 1999 and 2000 to 2999; the subscribe test
        // checks that r1 came down.
        sql("insert into \"demo_key_generator\" values(1000, 1999, 1000, 'r1', 1), (2000, 2999, 2000, 'r1', 2)");
        db = DemoDB.init(RuntimeEnvironment.getApplication(), "r" + System.nanoTime());
        db.getSynchronizationProfile().setServerName("127.0.0.1");
        db.getSynchronizationProfile().setPortNumber(syncPort);
        db.getSynchronizationProfile().setDomainName("dom");
        db.createDatabase();
        db.registerCallbackHandler(events);
    }

    /** The app's callback handler: records what it is told. */
    static class Recorder extends DefaultCallbackHandler {
        /**
         * A copy-on-write list because callbacks can come from the background sync thread while
         * the test thread reads and searches the list.
         */
        final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<String>();
        /**
         * Set by a test to keep a sync waiting inside onSynchronize; volatile so the sync thread
         * sees the latch the test thread assigned.
         */
        volatile java.util.concurrent.CountDownLatch hold;

        @Override
        public int onSynchronize(GenericList<SynchronizationGroup> groups, SynchronizationContext context) {
            seen.add("sync " + context.getStatus() + " " + context.getUserContext());
            // The call waits only while the reported status is 1, for at most 20 seconds or until
            // the test counts the latch down; the method returns 1 in every case.
            if (hold != null && context.getStatus() == 1) {
                try {
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return 1;
        }

        @Override
        public void onReplaySuccess(Object entity) {
            seen.add("replayed " + ((Sale) entity).getItem());
        }

        @Override
        public void onReplayFailure(Object entity) {
            seen.add("refused " + ((Sale) entity).getItem());
        }

        @Override
        public void onLoginFailure() {
            seen.add("login failed");
        }

        /**
         * Polls every 100 ms for up to 200 rounds, about 20 seconds, then asserts, printing all
         * seen events if the wanted one never arrived.
         */
        void await(String event) throws InterruptedException {
            for (int i = 0; i < 200 && !seen.contains(event); i++) {
                Thread.sleep(100);
            }
            assertTrue(seen.toString(), seen.contains(event));
        }
    }

    private void sql(String sql) throws Exception {
        try (Statement s = server.createStatement()) {
            s.execute(sql);
        }
    }

    /**
     * Returns all rows as text, columns joined by commas and rows by spaces, so two rows of
     * operation and key read like update,5 delete,6; no rows give an empty string.
     */
    private String query(String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Statement s = server.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    b.append(i == 1 ? "" : ",").append(rs.getString(i));
                }
                b.append(' ');
            }
        }
        return b.toString().trim();
    }

    /**
     * Creates the back end's sale table on first use and inserts one row that is not pending; id
     * and pending together form the key, and the other columns get fixed values.
     */
    private void backEndSale(long id, String item) throws Exception {
        sql("create table if not exists \"demo_sale\"(\"id\" bigint, \"customer_id\" int, \"item\" varchar(50), \"pending\" bit,"
                + " \"_pc\" varchar(1), \"_ds\" bit, \"_rc\" bigint, \"_rp\" bigint, \"_rf\" bigint, primary key(\"id\", \"pending\"))");
        sql("insert into \"demo_sale\" values(" + id + ", 1, '" + item + "', false, 'N', false, 0, 0, 0)");
    }

    /**
     * Looks the sale up in the client database by id; the subscribe test shows it returns null
     * once the row is gone.
     */
    private static Sale sale(long id) {
        return (Sale) DemoDB.sales.findEntityWithKey(id);
    }

    @Test
    public void loginAndSynchronizeBringRowsDownAndSendReplaysUp() throws Exception {
        assertFalse(db.isSynchronized("default"));
        // After loginToSync the initialSync group counts as synchronized, while default only does
        // after synchronize.
        db.loginToSync("ann", "pw");
        assertTrue(db.isSynchronized("initialSync"));
        backEndSale(5, "tea");
        backEndSale(6, "milk");
        db.synchronize();
        assertEquals("tea", sale(5).getItem());
        assertTrue(db.isSynchronized("default"));
        assertTrue(db.getLastSynchronizationTime("default").getTime() > System.currentTimeMillis() - 60000);
        // A new sale, an update of sale 5 and a delete of sale 6, each submitted, become the three
        // replays checked at the end.
        Sale created = new Sale();
        created.setItem("jam");
        created.save();
        created.submitPending();
        Sale updated = sale(5);
        updated.setItem("coffee");
        updated.save();
        updated.submitPending();
        sale(6).delete();
        sale(6).submitPending();
        final List<Integer> states = new ArrayList<Integer>();
        db.synchronize("default", "ctx", new SyncStatusListener() {
            public boolean objectSyncStatus(ObjectSyncStatusData data) {
                states.add(data.getSyncStatusState());
                return false;
            }
        });
        String order = states.toString(); // start, upload of each table, download of each table, end
        // The (3, 27, ) and (5, 28, ) groups may repeat, so the pattern holds for any number of
        // synced tables, while the fixed codes around them keep their order.
        assertTrue(order, order.matches("\\[0, 22, 23, (3, 27, )+4, 24, (5, 28, )+25, 10, 6, 7]"));
        // The replays reach the server in submit order: create with the new sale's id, then update
        // 5, then delete 6.
        assertEquals("create," + created.getId() + " update,5 delete,6", query("select \"operation\", \"entity_key\" from \"demo_operation_replay\""
                + " where \"component\" = 'com.example.model.Sale_rs' order by \"id\""));
    }

    @Test
    public void personalizationKeysSavedAfterALoginReachTheBackEndWithTheNextSync() throws Exception {
        db.loginToSync("ann", "pw");
        DemoPersonalizationParameters pp = (DemoPersonalizationParameters) db.getPersonalizationParameters();
        pp.setAttributeInt(5, 25); // the server key maxItems
        pp.setAttributeString(7, "secret"); // the server key token, stored encoded
        pp.save();
        db.synchronize();
        // the back end reads the sync's authentication parameters: 16 segments ("x" when unused) of Base64 UTF-8 JSON
        String parms = query("select \"parms\" from \"sync_authentication\" where \"sync_user\" = 'ann@dom'"
                + " order by \"id\" desc fetch first 1 rows only");
        StringBuilder base64 = new StringBuilder();
        // Joins the segments, dropping each x placeholder, into one Base64 string, which is then
        // decoded as UTF-8 JSON.
        for (String segment : parms.split(",")) {
            base64.append(segment.equals("x") ? "" : segment);
        }
        JsonObject keys = (JsonObject) JsonReader.parse(new String(Base64.getDecoder().decode(base64.toString()), StandardCharsets.UTF_8));
        assertEquals("25", keys.getString("maxItems"));
        assertEquals("secret", keys.getString("token"));
        // The user name comes up together with the saved keys.
        assertEquals("ann", keys.getString("username"));
    }

    @Test
    public void subscribeRunsTheInitialSyncUnsubscribeEndsItAndCleaningResetsDownloadTimes() throws Exception {
        db.getSynchronizationProfile().setUserName("ann");
        db.getSynchronizationProfile().setPassword("pw");
        // subscribe takes the user and password from the profile set just above, not from
        // arguments.
        db.subscribe();
        assertEquals(2, db.getSubscriptionStatus());
        assertEquals("r1", db.getRemoteId()); // the server's key batches came down
        backEndSale(5, "tea");
        SynchronizationGroup group = db.getSynchronizationGroup("default");
        // With SIS enabled and saved, the next sync of the group adds one row to
        // sup_sis_subscription, which unsubscribe removes again.
        group.setEnableSIS(true);
        group.save();
        db.synchronize("default");
        assertEquals("1", query("select count(*) from \"sup_sis_subscription\""));
        db.unsubscribe();
        assertEquals(0, db.getSubscriptionStatus());
        assertEquals("0", query("select count(*) from \"sup_sis_subscription\""));
        // After cleanAllData(true) the default group counts as never synchronized and the
        // downloaded sale 5 is gone.
        db.cleanAllData(true);
        assertFalse(db.isSynchronized("default"));
        assertNull(sale(5));
    }

    @Test
    public void pendingChangesGoUpAsReplaysWhoseResultsReachTheCallbacks() throws Exception {
        db.loginToSync("ann", "pw");
        backEndSale(5, "tea");
        backEndSale(6, "milk");
        db.synchronize();
        assertTrue(db.isReplayQueueEmpty());
        Sale changed = sale(5);
        changed.setItem("coffee");
        changed.save();
        Sale cancelled = sale(6);
        cancelled.setItem("water");
        cancelled.save();
        // cancelPending drops the water change, so sale 6 reads milk again and only sale 5's
        // update goes up as a replay.
        cancelled.cancelPending();
        assertEquals("milk", sale(6).getItem());
        db.submitPendingOperations();
        assertFalse(db.isReplayQueueEmpty());
        db.synchronize();
        assertTrue(db.isReplayQueueEmpty());
        String replays = "select \"operation\", \"entity_key\" from \"demo_operation_replay\" where \"component\" like '%Sale_rs'";
        assertEquals("update,5", query(replays));
        // Setting completed plays the back end finishing the replays; the sale row is changed to
        // match, and the next sync brings both down.
        sql("update \"demo_operation_replay\" set \"completed\" = true"); // the back end replays them
        sql("update \"demo_sale\" set \"item\" = 'coffee' where \"id\" = 5");
        db.synchronize();
        assertEquals("coffee", sale(5).getItem());
        assertFalse(sale(5).isPending());
        Sale refused = sale(6);
        refused.setItem("cake");
        refused.save();
        refused.submitPending();
        db.synchronize();
        // A replay completed with an exception is reported through onReplayFailure, one completed
        // without through onReplaySuccess, as the check below shows.
        sql("update \"demo_operation_replay\" set \"completed\" = true, \"exception\" = '{\"message\":\"no cake\"}'"
                + " where \"entity_key\" = '6'");
        db.synchronize();
        assertTrue(events.seen.toString(), events.seen.containsAll(Arrays.asList("replayed coffee", "refused cake")));
        db.synchronize();
        assertEquals("", query(replays)); // finished replays are deleted, and so on the server
    }

    @Test
    public void beginSynchronizeQueuesRequestsForTheBackgroundThread() throws Exception {
        db.loginToSync("ann", "pw");
        backEndSale(5, "tea");
        // The latch holds the first request inside onSynchronize, so the second stays queued and
        // both can be counted.
        events.hold = new CountDownLatch(1);
        db.beginSynchronize(null, "first");
        db.beginSynchronize(null, "second");
        int queued = 0; // a request moving from the waiting to the running queue is briefly in neither
        // Up to 100 polls 50 ms apart, about 5 seconds, for both requests to show up.
        for (int i = 0; i < 100 && (queued = db.getBackgroundSyncRequests().size()) < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, queued);
        events.hold.countDown();
        // Once the second request has reported status 6, the first request's status 6 is expected
        // to be recorded already.
        events.await("sync 6 second");
        assertEquals("tea", sale(5).getItem());
        assertTrue(events.seen.contains("sync 6 first"));
        assertEquals(0, db.getBackgroundSyncRequests().size());
    }

    @Test
    public void groupKeepsItsSisSettingsAndAServerNotificationStartsABackgroundSync() throws Exception {
        db.loginToSync("ann", "pw");
        SynchronizationGroup group = db.getSynchronizationGroup("default");
        assertFalse(group.getEnableSIS());
        group.setEnableSIS(true);
        group.setInterval(30);
        group.save();
        group = db.getSynchronizationGroup("default");
        assertEquals("default", group.getName());
        assertTrue(group.getEnableSIS());
        assertEquals(30, group.getInterval());
        backEndSale(5, "tea");
        MessagingClientMoObject call = new MessagingClientMoObject(); // what the messaging client hands on
        // The Data parameter carries JSON naming the group; its bytes are handed to SupHandler
        // along with a header naming the package demo:1.0.
        call.createParam("Data", 6, false, "{\"synchronizationGroup\":\"default\"}".getBytes());
        SupHandler.getInstance().handleAsyncMethodCallFromServer("{\"pkg\":\"demo:1.0\",\"method\":\"tcn\"}",
                call.getParam("Data").getBinary());
        // The test waits for the status 4 event with no user context, and also expects a status 8
        // event whose context is server notification.
        events.await("sync 4 null");
        assertTrue(events.seen.contains("sync 8 server notification"));
        assertEquals("tea", sale(5).getItem());
    }

    /**
     * Runs a job that has to throw SynchronizeException with code 23300 and returns its cause;
     * fail throws an AssertionError when nothing is thrown, so the last return only satisfies the
     * compiler.
     */
    private static Throwable failure(Runnable job) {
        try {
            job.run();
        } catch (SynchronizeException e) {
            assertEquals(23300, e.getErrorCode());
            return e.getCause();
        }
        fail("no error");
        return null;
    }

    @Test
    public void wrongPasswordUnreachableServerAndOlderServerProtocolAreReported() throws Exception {
        Throwable login = failure(() -> db.loginToSync("ann", "wrong"));
        // The wrong password yields an UltraLite exception with code -1497 and exactly one
        // login-failure callback.
        assertEquals(-1497, ((ULjException) login).getErrorCode());
        assertEquals(events.seen.toString(), 1, Collections.frequency(events.seen, "login failed"));
        db.loginToSync("ann", "pw");
        // Lowering the back end's protocol_version from 3 to 2 makes the next sync fail with
        // ProtocolException 22700.
        sql("update \"demo_package_properties\" set \"value\" = '2'");
        ProtocolException old = (ProtocolException) failure(db::synchronize);
        assertEquals(22700, old.getErrorCode());
        // A freshly freed port has nothing listening, so the sync cannot connect and fails with
        // code -1305.
        db.getSynchronizationProfile().setPortNumber(freePort());
        assertEquals(-1305, ((ULjException) failure(db::synchronize)).getErrorCode());
        assertTrue(events.seen.contains("sync 5 null"));
    }

    @Test
    public void tracedSyncAddsItsRequestToTheBusinessTransaction() throws Exception {
        db.loginToSync("ann", "pw");
        E2ETraceServiceImpl trace = E2ETraceServiceImpl.getInstance();
        // At HIGH the trace records the sync's HTTP request; stopTrace returns the trace as UTF-8
        // XML bytes.
        trace.setTraceLevel(E2ETraceLevel.HIGH);
        trace.startTrace();
        db.synchronize();
        String xml = new String(trace.stopTrace(), "UTF-8");
        // The expected request URL is built from the sync port, the application identifier and the
        // package demo:1.0.
        assertTrue(xml, xml.contains("POST http://127.0.0.1:" + syncPort + "//ml/"
                + Application.getInstance().getApplicationIdentifier() + "/demo:1.0"));
    }

    @Test
    public void syncInAnInteractionWritesItsRequestIntervalAndSyncsWithTheAgentStopped() throws Exception {
        db.loginToSync("ann", "pw");
        backEndSale(5, "tea");
        PerformanceAgentServiceImpl agent = PerformanceAgentServiceImpl.getInstance();
        agent.setApplicationContext(RuntimeEnvironment.getApplication());
        agent.setApplicationName("demo");
        agent.startInteraction("Sync");
        try {
            db.synchronize();
        } finally {
            agent.stopInteraction(); // the agent is off again, as other tests expect it
        }
        // The summary is logged by the PerformanceDataLogger thread; joining it means the log line
        // exists before it is read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("PerformanceDataLogger")) t.join();
        }
        // The request interval is named after the group, host and port of the sync.
        MeasurementInterval request = agent.getDelegate().getInterval("Synchronize(default, 127.0.0.1, " + syncPort + ")");
        long sent = request.getCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_SENT);
        long received = request.getCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_RECEIVED);
        assertTrue(sent + " " + received, sent > 0 && received > 0); // the sync's own bytes, from its observer
        String summary = ShadowLog.getLogsForTag("PerformanceAgent").get(0).msg;
        // The logged summary has to agree with the counters: one roundtrip, and totalBytes equal
        // to sent plus received.
        for (String kpi : new String[] {"Sync; ", "roundtrips: 1;", "totalBytes [B]: " + (sent + received) + ";",
                "sentBytes [B]: " + sent + ";", "receivedBytes [B]: " + received + ";"}) {
            assertTrue(summary, summary.contains(kpi));
        }
        backEndSale(7, "juice"); // its values' text, once: 7, 1, juice, false, N, false, 0, 0, 0
        agent.startInteraction("Sync");
        try {
            db.synchronize();
        } finally {
            agent.stopInteraction();
        }
        request = agent.getDelegate().getInterval("Synchronize(default, 127.0.0.1, " + syncPort + ")");
        // The second sync receives only the new row beyond what the first received:
        // 1+1+5+5+1+5+1+1+1 = 21 characters for 7, 1, juice, false, N, false, 0, 0, 0.
        assertEquals(received + 21, request.getCounterValue(PerformanceAgentServiceImpl.COUNTER_TRAFFIC_RECEIVED).longValue());
        backEndSale(6, "milk");
        db.synchronize(); // with the agent stopped
        assertEquals("milk", sale(6).getItem());
        agent.startInteraction("Sync while a big string is written"); // which turns interval measurement off
        // The sync runs with interval measurement disabled; the finally turns it back on and ends
        // the interaction even if the sync throws.
        agent.disableIntervalMeasurement();
        try {
            db.synchronize();
        } finally {
            agent.enableIntervalMeasurement();
            agent.stopInteraction();
        }
    }
}
