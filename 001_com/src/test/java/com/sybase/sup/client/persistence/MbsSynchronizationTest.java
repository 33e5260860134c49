/*
 * Runs a model database's message-based jobs end to end against a messaging server started inside
 * the test. Setup registers the application with that server under one user and creates a freshly
 * named database that reports to an Events recorder. Each test starts a client job, waits for the
 * outgoing message with sent, and answers it with a server call built by header and reply. It then
 * waits on Events for the resulting callback before checking the database. The field seen is a
 * cursor shared by every sent call: each match moves it past the matched message, so earlier
 * messages are not matched again. When the client call itself blocks for its result, answer does
 * this waiting on a second thread.
 */
package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.MbsDemoDB;
import com.example.model.MbsDemoPersonalizationParameters;
import com.example.model.MbsLogRecord;
import com.example.model.MbsProduct;
import com.example.model.MbsProductSearch;
import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.StandInMessagingServer;
import com.sybase.mo.StandInMessagingServer.ClientMessage;
import com.sybase.mobile.Application;
import com.sybase.mobile.ApplicationTest;
import com.sybase.mobile.ConnectionProperties;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.ProtocolException;
import com.sybase.persistence.SynchronizationContext;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.persistence.SynchronizeException;
import com.sybase.persistence.SynchronizeRequiredException;
import com.sybase.persistence.LoginCredentials;
import com.sybase.sup.client.mbs.RegistryUtil;
import com.sybase.sup.client.mbs.SubmitIdGenerator;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message-based synchronization (MBS) jobs of a model's database, registered and connected to
 * the stand-in messaging server. The test plays the server's back end: it reads the messages the
 * client sent and queues the server's "SUP"."Message" calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MbsSynchronizationTest {

    /** Records the database's callbacks as their names, e.g. "subscribeSuccess". */
    static class Events extends DefaultCallbackHandler {
        /**
         * Synchronized lists, because callbacks are added on the client's thread while the test
         * thread polls and counts them.
         */
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

        public void onSubscribeSuccess() { names.add("subscribeSuccess"); }
        public void onUnsubscribeSuccess() { names.add("unsubscribeSuccess"); }
        public void onSuspendSubscriptionSuccess() { names.add("suspendSuccess"); }
        public void onResumeSubscriptionSuccess() { names.add("resumeSuccess"); }
        public void onRecoverSuccess() { names.add("recoverSuccess"); }
        public void onLoginSuccess() { names.add("loginSuccess"); }
        public void onLoginFailure() { names.add("loginFailure"); }
        public void onImport(Object data) { names.add("import"); }
        public void onReplaySuccess(Object entity) { names.add("replaySuccess"); }
        public void onReplayFailure(Object entity) { names.add("replayFailure"); }
        /**
         * volatile, so the test thread sees the entity the callback set once await has returned.
         */
        volatile AbstractEntity searched;
        public void onSearchSuccess(Object search) { searched = (AbstractEntity) search; names.add("searchSuccess"); }
        public void onSearchFailure(Object search) { names.add("searchFailure"); }
        public void onTransactionCommit() { names.add("commit"); }
        public void onTransactionRollback() { names.add("rollback"); }
        public void onSubscribeFailure() { names.add("subscribeFailure"); }
        /**
         * Exceptions are kept so that failed waits can print them and tests can check their error
         * codes.
         */
        public void onMessageException(Exception e) { errors.add(e); names.add("exception"); }

        /**
         * Polls up to 200 times at 50 ms, about ten seconds, until the name has been recorded at
         * least count times. Counting rather than testing presence lets a test wait for a second
         * commit after an earlier one.
         */
        void await(String name, int count) throws InterruptedException {
            for (int i = 0; i < 200 && Collections.frequency(names, name) < count; i++) {
                Thread.sleep(50);
            }
            assertTrue(name + " x" + count + " not in " + names + " " + errors, Collections.frequency(names, name) >= count);
        }

        void await(String name) throws InterruptedException {
            await(name, 1);
        }
    }

    private StandInMessagingServer server;
    private String device;
    /**
     * Index of the first server message that no sent call has matched yet. It is volatile because
     * answer threads call sent as well.
     */
    private volatile int seen;
    private MbsDatabaseDelegate db;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        setSyncType(null); // one process plays apps of both sync types
        // start returns the port, which the connection properties receive below.
        server = new StandInMessagingServer(0);
        int port = server.start();
        server.addUser("user", "pw");
        Application app = ApplicationTest.setUpApplication(new ApplicationTest.Recorder());
        ConnectionProperties properties = app.getConnectionProperties();
        properties.setServerName("127.0.0.1");
        properties.setPortNumber(port);
        // No activation code is used; the client logs in with the user and password added to the
        // server.
        properties.setActivationCode(null);
        properties.setLoginCredentials(new LoginCredentials("user", "pw"));
        app.registerApplication(10);
        // reply addresses the server's queued calls to this device id.
        device = MessagingClientLib.getInstance().getDeviceID();
        // The nanoTime suffix gives each test a database of its own name, so one test's database
        // is not reused by the next.
        db = MbsDemoDB.init(RuntimeEnvironment.getApplication(), "mbs" + System.nanoTime());
        db.registerCallbackHandler(events);
        assertTrue(db.createDatabase());
    }

    @After
    public void tearDown() throws Exception {
        // The database is deleted before the client is shut down and the server stopped. Clearing
        // the sync type again leaves the shared repository neutral for the next test.
        db.deleteDatabase();
        MessagingClientLib.getInstance().shutdownClient();
        server.stop();
        setSyncType(null);
    }

    /**
     * Sets the private syncType field of the ContextRepository singleton by reflection. Passing
     * null clears a type fixed earlier in the same process.
     */
    static void setSyncType(ContextRepository.SyncType type) throws Exception {
        Field field = ContextRepository.class.getDeclaredField("syncType");
        field.setAccessible(true);
        field.set(ContextRepository.getInstance(), type);
    }

    // ---- the server's back end

    /** The next message the client sent with this method (waits for it). */
    private ClientMessage sent(String method) throws InterruptedException {
        // Rescans from seen every 50 ms, up to 200 times. Messages with other methods are skipped
        // without being consumed, while a match moves seen past it, so the same message is never
        // returned twice.
        for (int wait = 0; wait < 200; wait++) {
            List<ClientMessage> messages = server.getMessages();
            for (int i = seen; i < messages.size(); i++) {
                if (method.equals(header(messages.get(i)).getString("method"))) {
                    seen = i + 1;
                    return messages.get(i);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + method + " message in " + server.getMessages().size());
    }

    static JsonObject header(ClientMessage message) {
        return (JsonObject) JsonReader.parse(message.header);
    }

    static String data(ClientMessage message) {
        // Message data is UTF-8, matching the encoding reply uses.
        return new String(message.data, StandardCharsets.UTF_8);
    }

    /** A server message's header for this database's client id and package. */
    private JsonObject header(String method, String mbo, Object id) {
        // The client routes a server message by cid and pkg. pv is "3"; the error-handling test
        // shows that a message with "2" is not applied.
        JsonObject h = new JsonObject();
        h.put("cid", RegistryUtil.getCid());
        h.setString("pkg", MbsDemoDB.PACKAGE);
        h.setString("method", method);
        h.setString("pv", "3");
        // mbo names the entity type and id ties a result to the client message it answers. Each is
        // left out when null.
        if (mbo != null) {
            h.setString("mbo", mbo);
        }
        if (id != null) {
            h.setString("id", id.toString());
        }
        return h;
    }

    private void reply(Object header, String data) {
        // The parameters keep insertion order: Header, then Data as UTF-8 bytes.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("Header", header.toString());
        params.put("Data", data.getBytes(StandardCharsets.UTF_8));
        server.queueCall(device, "SUP", "Message", params);
    }

    // ---- jobs

    @Test
    public void subscriptionIsSubscribedSuspendedResumedRecoveredAndUnsubscribed() throws Exception {
        // The status is 0 before subscribing and 1 while the subscribe awaits its result. It is 2
        // once subscribed, 10 while suspended, and 0 again after unsubscribing.
        assertEquals(0, db.getSubscriptionStatus());
        db.subscribe();
        JsonObject h = header(sent("subscribe"));
        assertEquals(MbsDemoDB.PACKAGE, h.getString("pkg"));
        assertEquals(RegistryUtil.getCid(), h.getInt("cid"));
        assertNotNull(h.getString("upa"));
        assertEquals(1, db.getSubscriptionStatus()); // pending
        // The result carries the id of the subscribe message it answers, read from that message's
        // header.
        reply(header("subscribeResult", null, h.getString("id")), "{}");
        events.await("subscribeSuccess");
        assertEquals(2, db.getSubscriptionStatus());

        db.suspendSubscription();
        reply(header("suspendResult", null, header(sent("suspend")).getString("id")), "{}");
        events.await("suspendSuccess");
        assertEquals(10, db.getSubscriptionStatus());
        db.resumeSubscription();
        reply(header("resumeResult", null, header(sent("resume")).getString("id")), "{}");
        events.await("resumeSuccess");
        assertEquals(2, db.getSubscriptionStatus());
        db.recover();
        reply(header("recoverResult", null, header(sent("recover")).getString("id")), "{}");
        events.await("recoverSuccess");

        db.unsubscribe();
        reply(header("unsubscribeResult", null, header(sent("unsubscribe")).getString("id")), "{}");
        events.await("unsubscribeSuccess");
        assertEquals(0, db.getSubscriptionStatus());
        ConnectionWrapper conn = db.acquireDBReadConnection();
        try {
            assertEquals(RegistryUtil.getCid(), SubmitIdGenerator.loadCid(conn)); // the submit-id table's row
        } finally {
            db.releaseDBConnection();
        }
    }

    /** Answers the next message with this method, on another thread, while the client waits. */
    private Thread answer(final String method, final String result, final String log) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // The result header reuses the request's id. When log is given, it is parsed
                    // and attached as the header's log array.
                    JsonObject h = header(result, null, header(sent(method)).getString("id"));
                    if (log != null) {
                        h.put("log", JsonReader.parse(log));
                    }
                    reply(h, "{}");
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        t.start();
        return t;
    }

    @Test
    public void onlineLoginIsKeptForLoginToSyncAndAFailedOneIsReported() throws Exception {
        // answer is started first because onlineLogin only returns once the login result has
        // arrived.
        answer("login", "loginResult", null);
        assertTrue(db.onlineLogin("sync", "secret"));
        events.await("loginSuccess");
        assertEquals("sync", db.getSynchronizationProfile().getUserName());
        assertTrue(db.offlineLogin("sync", "secret")); // the accepted credentials are kept
        db.loginToSync("sync", "secret"); // offline, with an online login that it doesn't wait for
        // Consumes the login message that loginToSync sent, so the next answer thread matches the
        // login after it.
        sent("login");

        // A loginFailed result carries the log entries. loginToSync then throws
        // SynchronizeException with code 23300 and a message that includes the log's text.
        answer("login", "loginFailed", "[{\"message\":\"bad password\",\"code\":401}]");
        try {
            db.loginToSync("sync", "wrong");
            fail();
        } catch (SynchronizeException e) {
            assertEquals(23300, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("bad password"));
        }
        // The failure callback is expected to be recorded already by the time loginToSync has
        // thrown.
        assertTrue(events.names.contains("loginFailure"));
    }

    private static MbsProduct product(long id) {
        // Null when no product has that key, as after a delete.
        return (MbsProduct) MbsDemoDB.products.findEntityWithKey(id);
    }

    private void importProducts(String rows) throws InterruptedException {
        // Counts the commits first, so the wait ends at the one commit this import adds, even when
        // earlier imports already committed.
        int commits = Collections.frequency(events.names, "commit");
        reply(header("import", "Product", null), rows);
        events.await("commit", commits + 1);
    }

    @Test
    public void importIsAppliedInOneTransactionParsedOrStreamed() throws Exception {
        // Two rows give two import callbacks but one commit, the whole message being one
        // transaction. The row without _op is still created and is not pending.
        importProducts("[{\"id\":1,\"name\":\"tea\",\"price\":3,\"_op\":\"C\"},{\"id\":2,\"name\":\"milk\",\"price\":2}]");
        assertEquals(2, Collections.frequency(events.names, "import"));
        assertEquals(1, Collections.frequency(events.names, "commit"));
        assertEquals("tea", product(1).getName());
        assertFalse(product(2).isPending());

        // With the connection profile's streaming property set to true, this import goes through
        // the streamed path. Row 1 carries "U" and is updated, row 2 carries "D" and is deleted,
        // and row 3 is new.
        db.getConnectionProfile().setProperty("streaming", "true");
        importProducts("[{\"id\":1,\"name\":\"green tea\",\"price\":4,\"_op\":\"U\"},{\"id\":2,\"_op\":\"D\"},"
                + "{\"id\":3,\"name\":\"Caf\u00e9\",\"price\":5}]"); // the server's JSON is UTF-8
        assertEquals("green tea", product(1).getName());
        assertEquals(4, product(1).getPrice());
        assertNull(product(2));
        assertEquals("Caf\u00e9", product(3).getName());
        // Still one commit per import message, so two in all.
        assertEquals(2, Collections.frequency(events.names, "commit"));
        assertTrue(events.errors.toString(), events.errors.isEmpty());
    }

    /**
     * Saves a new product locally, submits it, and returns the replay message that carries the
     * pending change.
     */
    private ClientMessage submit(long id, String name) throws InterruptedException {
        MbsProduct p = new MbsProduct();
        p.setId(id);
        p.setName(name);
        p.save();
        p.submitPending();
        return sent("replay");
    }

    @Test
    public void pendingChangeIsReplayedAndTheServerAcceptsOrRejectsIt() throws Exception {
        ClientMessage m = submit(7, "tea");
        JsonObject h = header(m);
        assertEquals("Product", h.getString("mbo"));
        assertEquals("tea", ((JsonObject) JsonReader.parse(data(m))).getString("name"));
        // The submitted product stays pending until the server's result arrives.
        assertTrue(product(7).isPending());
        importProducts("[{\"id\":7,\"name\":\"tea\",\"price\":3}]"); // the server's row, then the result
        // The replayResult echoes the replay's id and data. Afterwards the product is no longer
        // pending and keeps the price 3 from the imported row.
        reply(header("replayResult", "Product", h.getString("id")), data(m));
        events.await("replaySuccess");
        assertFalse(product(7).isPending());
        assertEquals(3, product(7).getPrice());

        m = submit(8, "milk");
        String id = header(m).getString("id");
        // On replayFailed the local change stays pending with its data, and getReplayFailure holds
        // the numeric id of the rejected replay message.
        reply(header("replayFailed", "Product", id), data(m));
        events.await("replayFailure");
        MbsProduct rejected = product(8);
        assertTrue(rejected.isPending());
        assertEquals("milk", rejected.getName());
        assertEquals(Long.parseLong(id), rejected.getReplayFailure());
    }

    @Test
    public void backendSearchResultsComeBackIntoTheEntitiesAndARejectionIsReported() throws Exception {
        MbsProductSearch search = new MbsProductSearch();
        search.setName("tea");
        search.save();
        // Submitting the pending search sends a search message for Product, with the criteria as
        // its data.
        search.submitPending();
        ClientMessage m = sent("search");
        assertEquals("Product", header(m).getString("mbo"));
        assertEquals("tea", ((JsonObject) JsonReader.parse(data(m))).getString("name"));
        // The result names the search by searchId and lists the matching rows. searchResults
        // returns those rows as products for that search, in the order sent.
        reply(header("searchResult", "Product", header(m).getString("id")), "{\"searchId\":" + search.getSearchId()
                + ",\"resultRows\":[{\"id\":4,\"name\":\"tea\",\"price\":3},{\"id\":5,\"name\":\"iced tea\",\"price\":4}]}");
        events.await("searchSuccess");
        // the search is kept as a non-pending row with the time of its results, as the callback is told
        assertFalse(events.searched.isDeleted() || events.searched.isPending());
        MbsProductSearch kept = (MbsProductSearch) MbsDemoDB.productSearches.findEntityWithKey(search.getSearchId());
        assertFalse(kept.isPending());
        assertEquals(((MbsProductSearch) events.searched).getSearchTime(), kept.getSearchTime());
        GenericList<AbstractLocalEntity> found = MbsDemoDB.products.searchResults(search);
        assertEquals(2, found.size());
        assertEquals("iced tea", ((MbsProduct) found.get(1)).getName());

        MbsProductSearch other = new MbsProductSearch();
        other.setName("coffee");
        other.save();
        other.submitPending();
        m = sent("search");
        // The failure reply carries only the searchId in its data, plus a log entry with a message
        // and no code. It must end in searchFailure with no exception recorded.
        JsonObject h = header("searchFailed", "Product", header(m).getString("id"));
        h.put("log", JsonReader.parse("[{\"message\":\"no backend\"}]"));
        reply(h, "{\"searchId\":" + other.getSearchId() + "}");
        events.await("searchFailure");
        assertTrue(events.errors.toString(), events.errors.isEmpty());
        AbstractEntity failed = (AbstractEntity) MbsDemoDB.productSearches.findEntityWithKey(other.getSearchId());
        assertEquals(1, failed.getReplayFailure()); // kept as a failed pending create
        assertTrue(failed.isCreated());
    }

    @Test
    public void serverPersonalizationKeysAreReceivedAndSent() throws Exception {
        // A server personalization row: a key and value together with the user, package, domain
        // and script version it belongs to.
        JsonObject key = new JsonObject();
        key.setString("key_name", "region");
        key.setString("value", "south");
        key.put("user_defined", false);
        key.setString("package_script_version", "1");
        key.setString("user_name", "sync");
        key.setString("package_name", MbsDemoDB.PACKAGE);
        key.setString("domain_name", "default");
        JsonArray keys = new JsonArray();
        keys.add(key);
        // The profile's user and domain are set to the row's user_name and domain_name before the
        // import.
        db.getSynchronizationProfile().setUserName("sync");
        db.getSynchronizationProfile().setDomainName("default");
        reply(header("import", "ServerPersonalization", null), keys.toString()); // before the parameters are loaded
        events.await("commit");
        // After the import, the parameters show the imported value, south.
        MbsDemoPersonalizationParameters pp = (MbsDemoPersonalizationParameters) db.getPersonalizationParameters();
        assertEquals("south", pp.getRegion());
        assertTrue(events.errors.toString(), events.errors.isEmpty());

        answer("login", "loginResult", null);
        assertTrue(db.onlineLogin("sync", "secret")); // puts the session keys username and password
        // Saving a changed server key sends it at once as a ServerPersonalization replay carrying
        // the new value.
        pp.setRegion("north");
        pp.save();
        ClientMessage m = sent("replay");
        assertEquals("ServerPersonalization", header(m).getString("mbo"));
        assertEquals("north", ((JsonObject) JsonReader.parse(data(m))).getString("value"));
        db.subscribe(); // later messages carry the keys
        // The ppm header is Base64 of UTF-8 JSON mapping each key to its value, so decoding it
        // shows the saved region.
        String ppm = StringUtil.fromUTF8(BinaryUtil.fromStringBase64(header(sent("subscribe")).getString("ppm")));
        assertEquals("north", ((JsonObject) JsonReader.parse(ppm)).getString("region"));
    }

    @Test
    public void keysComeFromTheServersBatchesAndAUsedUpBatchIsSubmitted() throws Exception {
        // One batch from 1000 to 1001 with nextId 1000 yields exactly two ids. The product takes
        // 1000, generateId returns 1001, and the used-up batch is then replayed to the server.
        reply(header("import", "KeyGenerator", null), "[{\"remoteId\":\"r1\",\"batchId\":1,\"firstId\":1000,"
                + "\"lastId\":1001,\"nextId\":1000,\"submitId\":0,\"_op\":\"C\"}]");
        events.await("commit");
        assertEquals(1, db.getEntityDelegate("KeyGenerator").findEntities((String[]) null, null).size()); // its key has two columns
        MbsProduct p = new MbsProduct();
        p.setName("tea");
        p.save();
        assertEquals(1000, p.getId());
        assertEquals(1001, db.generateId());
        assertEquals("KeyGenerator", header(sent("replay")).getString("mbo")); // the used-up batch
        try {
            // With the only batch used up, another id throws SynchronizeRequiredException with
            // code 23501.
            db.generateId();
            fail();
        } catch (SynchronizeRequiredException e) {
            assertEquals(23501, e.getErrorCode());
        }
    }

    @Test
    public void logRecordsAreSentAndReceived() throws Exception {
        // The logged error becomes a log record, which submitLogRecords sends as a LogRecordImpl
        // replay with the message in its data.
        db.getLogger().error("disk full");
        db.submitLogRecords();
        ClientMessage m = sent("replay");
        assertEquals("LogRecordImpl", header(m).getString("mbo"));
        assertEquals("disk full", ((JsonObject) JsonReader.parse(data(m))).getString("message"));

        // The log entries of a subscribeFailed result are stored as log records, so the code 403
        // and the operation can be read back by message.
        JsonObject h = header("subscribeFailed", null, "1");
        h.put("log", JsonReader.parse("[{\"level\":4,\"code\":403,\"message\":\"denied\",\"component\":\"Product\","
                + "\"operation\":\"subscribe\",\"requestId\":\"1\"}]"));
        reply(h, "{}");
        events.await("subscribeFailure");
        GenericList<AbstractLocalEntity> logs = MbsDemoDB.logRecords.findEntitiesWithParam("message", "denied");
        assertEquals(1, logs.size());
        assertEquals(403, ((MbsLogRecord) logs.get(0)).getCode());
        assertEquals("subscribe", ((MbsLogRecord) logs.get(0)).getOperation());
    }

    @Test
    public void messagesWithoutAConnectionOrWithABadHeaderEndInTheErrorHandling() throws Exception {
        // Four messages the listener cannot apply: one for another client id, one whose header is
        // not JSON, one with a non-numeric id, and one with pv "2".
        JsonObject other = header("import", "Product", null);
        other.put("cid", RegistryUtil.getCid() + 1);
        reply(other, "[{\"id\":1,\"name\":\"tea\"}]"); // no connection for that client id
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("Header", "{not json");
        params.put("Data", new byte[0]);
        server.queueCall(device, "SUP", "Message", params);
        reply(header("import", "Product", "x"), "[{\"id\":2,\"name\":\"milk\"}]"); // id not a number
        JsonObject old = header("import", "Product", null);
        old.setString("pv", "2");
        reply(old, "[{\"id\":3,\"name\":\"cocoa\"}]");
        // The wait ends on a rollback, and the first exception recorded must be a
        // ProtocolException with code 22700.
        events.await("rollback");
        assertEquals(22700, ((ProtocolException) events.errors.get(0)).getErrorCode());

        // A later valid import still commits, showing the listener keeps working after the bad
        // messages. None of their rows is stored.
        importProducts("[{\"id\":4,\"name\":\"juice\"}]"); // the listener still works
        assertEquals("juice", product(4).getName());
        assertNull(product(1));
        assertNull(product(2));
        assertNull(product(3));
    }

    @Test
    public void synchronizeWaitsForTheServersResultUnlessTheCallbackPostponesIt() throws Exception {
        db.subscribe();
        reply(header("subscribeResult", null, header(sent("subscribe")).getString("id")), "{}");
        events.await("subscribeSuccess");
        // synchronize blocks until its result, so the server side runs on its own thread and
        // echoes the request's data back as the result.
        Thread answer = new Thread() {
            public void run() {
                try {
                    ClientMessage m = sent("synchronize");
                    reply(header("synchronizeResult", null, header(m).getString("id")), data(m));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        answer.start();
        db.synchronize("default");
        // seen - 1 is the synchronize message the answer thread consumed. Its groups field holds
        // the requested group name.
        assertEquals("default", ((JsonObject) JsonReader.parse(data(server.getMessages().get(seen - 1)))).getString("groups"));

        db.registerCallbackHandler(new DefaultCallbackHandler() {
            public int onSynchronize(GenericList<SynchronizationGroup> groups, SynchronizationContext context) {
                return 0; // postponed
            }
        });
        // No answer is queued this time. The thread ends within three seconds only if synchronize
        // returns without waiting for a server result.
        Thread sync = new Thread(db::synchronize);
        sync.start();
        sync.join(3000);
        assertFalse("synchronize still waits", sync.isAlive());
    }
}
