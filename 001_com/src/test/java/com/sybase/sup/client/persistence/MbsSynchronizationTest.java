package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.MbsDemoDB;
import com.example.model.MbsProduct;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.StandInMessagingServer;
import com.sybase.mo.StandInMessagingServer.ClientMessage;
import com.sybase.mobile.Application;
import com.sybase.mobile.ApplicationTest;
import com.sybase.mobile.ConnectionProperties;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.LoginCredentials;
import com.sybase.sup.client.mbs.RegistryUtil;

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
        public void onSearchSuccess(Object search) { names.add("searchSuccess"); }
        public void onSearchFailure(Object search) { names.add("searchFailure"); }
        public void onTransactionCommit() { names.add("commit"); }
        public void onTransactionRollback() { names.add("rollback"); }
        public void onSubscribeFailure() { names.add("subscribeFailure"); }
        public void onMessageException(Exception e) { errors.add(e); names.add("exception"); }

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
    private int seen;
    private MbsDatabaseDelegate db;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        setSyncType(null); // one process plays apps of both sync types
        server = new StandInMessagingServer(0);
        int port = server.start();
        server.addUser("user", "pw");
        Application app = ApplicationTest.setUpApplication(new ApplicationTest.Recorder());
        ConnectionProperties properties = app.getConnectionProperties();
        properties.setServerName("127.0.0.1");
        properties.setPortNumber(port);
        properties.setActivationCode(null);
        properties.setLoginCredentials(new LoginCredentials("user", "pw"));
        app.registerApplication(10);
        device = MessagingClientLib.getInstance().getDeviceID();
        db = MbsDemoDB.init(RuntimeEnvironment.getApplication(), "mbs" + System.nanoTime());
        db.registerCallbackHandler(events);
        assertTrue(db.createDatabase());
    }

    @After
    public void tearDown() throws Exception {
        db.deleteDatabase();
        MessagingClientLib.getInstance().shutdownClient();
        server.stop();
        setSyncType(null);
    }

    private static void setSyncType(ContextRepository.SyncType type) throws Exception {
        Field field = ContextRepository.class.getDeclaredField("syncType");
        field.setAccessible(true);
        field.set(ContextRepository.getInstance(), type);
    }

    // ---- the server's back end

    /** The next message the client sent with this method (waits for it). */
    private ClientMessage sent(String method) throws InterruptedException {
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
        return new String(message.data, StandardCharsets.UTF_8);
    }

    /** A server message's header for this database's client id and package. */
    private JsonObject header(String method, String mbo, Object id) {
        JsonObject h = new JsonObject();
        h.put("cid", RegistryUtil.getCid());
        h.setString("pkg", MbsDemoDB.PACKAGE);
        h.setString("method", method);
        h.setString("pv", "3");
        if (mbo != null) {
            h.setString("mbo", mbo);
        }
        if (id != null) {
            h.setString("id", id.toString());
        }
        return h;
    }

    private void reply(Object header, String data) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("Header", header.toString());
        params.put("Data", data.getBytes(StandardCharsets.UTF_8));
        server.queueCall(device, "SUP", "Message", params);
    }

    // ---- jobs

    @Test
    public void subscriptionIsSubscribedSuspendedResumedRecoveredAndUnsubscribed() throws Exception {
        assertEquals(0, db.getSubscriptionStatus());
        db.subscribe();
        JsonObject h = header(sent("subscribe"));
        assertEquals(MbsDemoDB.PACKAGE, h.getString("pkg"));
        assertEquals(RegistryUtil.getCid(), h.getInt("cid"));
        assertNotNull(h.getString("upa"));
        assertEquals(1, db.getSubscriptionStatus()); // pending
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
    }
}
