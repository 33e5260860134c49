/*
 * Each test starts a StandInMessagingServer on a free port with one user, points the shared
 * Application's connection properties at it with a new Recorder, and afterwards shuts the
 * messaging client down and stops the server. The tests drive registration, unregistration,
 * connection stop and start, server-sent settings, pushes and log requests, HTTP challenges,
 * bundle downloads and error paths. Results are read from Application's statuses, the Recorder's
 * event list and what the server saw. Callbacks arrive on client threads, so asynchronous results
 * are awaited by polling the event list.
 */
package com.sybase.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;
import com.sybase.messaging.common.AndroidContext;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.StandInMessagingServer;
import com.sybase.persistence.CertificateStore;
import com.sybase.persistence.CertificateStoreTest;
import com.sybase.persistence.LoginCertificate;
import com.sybase.persistence.LoginCredentials;
import com.sybase.sup.client.mbs.RegistryUtil;
import com.sybase.sup.client.mbs.SupHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Application jobs against the stand-in messaging server. Application and the messaging client
 * are process-wide singletons that Robolectric keeps across tests: the first test initializes
 * them, and each test points their files at its own Context.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /** Records the callbacks as short texts, e.g. "reg 203" or "conn 103 0". */
    public static class Recorder extends DefaultApplicationCallback {
        /**
         * Client threads add to this list while the test thread reads and clears it.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * This is what onPushNotification returns; it is volatile because the test thread changes
         * it between pushes while callbacks run on another thread.
         */
        volatile int pushAnswer = NOTIFICATION_CONTINUE;
        /**
         * Holds the headers from the last HTTP error; it is written on a callback thread and read
         * by the test.
         */
        volatile StringProperties httpHeaders;

        public void onRegistrationStatusChanged(int status, int errorCode, String message) {
            // A zero error code is left out, so a failure reads like reg 201 571 and a success
            // just reg 203.
            events.add("reg " + status + (errorCode == 0 ? "" : " " + errorCode));
        }

        public void onConnectionStatusChanged(int status, int errorCode, String message) {
            events.add("conn " + status);
        }

        public void onApplicationSettingsChanged(StringList names) {
            events.add("settings " + names);
        }

        public void onHttpCommunicationError(int errorCode, String message, StringProperties headers) {
            httpHeaders = headers;
            events.add("http " + errorCode);
        }

        public int onPushNotification(Hashtable data) {
            events.add("push " + data);
            return pushAnswer;
        }

        public void onCustomizationBundleDownloadComplete(String id, int errorCode, String message) {
            events.add("bundle " + id + " " + errorCode);
        }

        /**
         * Polls every 50 ms up to 100 times, about five seconds, then fails with the events seen
         * so far.
         */
        public void await(String event) throws InterruptedException {
            for (int i = 0; i < 100 && !events.contains(event); i++) {
                Thread.sleep(50);
            }
            assertTrue(event + " not in " + events, events.contains(event));
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInMessagingServer server;
    private int port;
    private Application app;
    private Recorder callback;

    /** Sets up Application as an app does, with its connection properties at a new stand-in server. */
    public static Application setUpApplication(Recorder callback) {
        Context context = RuntimeEnvironment.getApplication();
        Application app = Application.getInstance();
        // Only the first caller sets the identifier, because the process-wide instance keeps it
        // from an earlier test.
        if (app.getApplicationIdentifier() == null) {
            app.setApplicationIdentifier("app");
        }
        app.setApplicationContext(context);
        // a new test is a new device: the singletons write this test's files
        AndroidContext.setContext(context);
        SupHandler.getInstance().setContect(context);
        app.setApplicationCallback(callback);
        return app;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which start returns.
        server = new StandInMessagingServer(0);
        port = server.start();
        server.addUser("user", "pw");
        callback = new Recorder();
        app = setUpApplication(callback);
        // This only sets properties; nothing is registered until a test calls registerApplication.
        connectTo(port, "pw");
    }

    @After
    public void tearDown() {
        // The client is a process-wide singleton, so it is shut down here before the server it
        // talks to stops.
        MessagingClientLib.getInstance().shutdownClient();
        server.stop();
    }

    private void connectTo(int serverPort, String password) {
        ConnectionProperties properties = app.getConnectionProperties();
        properties.setServerName("127.0.0.1");
        properties.setPortNumber(serverPort);
        // Clears any activation code that an earlier test's registration left in the shared
        // properties.
        properties.setActivationCode(null);
        properties.setLoginCredentials(new LoginCredentials("user", password));
    }

    private String deviceId() {
        return MessagingClientLib.getInstance().getDeviceID();
    }

    @Test
    public void registrationGetsTheSettingsAndKeepsTheActivationCodeForTheNextOne() throws Exception {
        app.registerApplication(10);

        assertEquals(203, app.getRegistrationStatus());
        assertEquals(103, app.getConnectionStatus());
        assertTrue(server.isRegistered(deviceId()));
        assertEquals(deviceId(), server.getLastRequestHeader("X-SUP-APPCID"));
        // reg 202 must be the first callback, while reg 203 only has to appear somewhere in the
        // list.
        assertEquals("reg 202", callback.events.get(0));
        assertTrue(callback.events.toString(), callback.events.contains("reg 203"));
        ApplicationSettings settings = app.getApplicationSettings();
        assertTrue(settings.isApplicationSettingsAvailable());
        assertEquals("default", settings.getDomainName());
        // The setting holds a file path, and the file written there must exceed 100 bytes.
        assertTrue(new File(settings.getStringProperty(ConnectionPropertyType.Sync_E2EEncryptionKey)).length() > 100);
        String code = app.getConnectionProperties().getActivationCode();
        // The activation code Application reports equals the messaging client's config value, so
        // the two stay in step.
        assertEquals(MessagingClientLib.getInstance().getConfigProperty(10002), code);
        assertTrue(RegistryUtil.getCid() >= 0); // message-based persistence's client id

        // the next registration activates with the code: a ping, then the server's settings again
        server.setDomain("sales");
        app.registerApplication(10);
        assertEquals(code, app.getConnectionProperties().getActivationCode());
        // The same settings object now reports sales, so the second registration refreshed it in
        // place.
        assertEquals("sales", settings.getDomainName());
    }

    @Test
    public void contextFirstThenIdentifierInitializesTheClient() throws Exception {
        // a new Application in place of the process-wide one, put back afterwards
        Field instance = Application.class.getDeclaredField("instance");
        // The private static field and constructor are reached by reflection so the test starts
        // from an Application with neither context nor identifier; finally puts the shared one
        // back for later tests.
        instance.setAccessible(true);
        Application shared = Application.getInstance();
        Constructor<Application> constructor = Application.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        app = constructor.newInstance();
        instance.set(null, app);
        try {
            // The challenge listener and headers are static on the client, so they are cleared to
            // keep earlier tests' values out.
            MessagingClientLib.setHTTPAuthChallengeListener(null);
            MessagingClientLib.setHTTPHeaders(null, null);
            app.setApplicationContext(RuntimeEnvironment.getApplication());
            // The context alone leaves settings null; setting the identifier completes
            // initialization.
            assertNull(app.getApplicationSettings()); // not initialized without the identifier
            app.setApplicationIdentifier("app");
            assertNotNull(app.getApplicationSettings());

            app.setApplicationCallback(callback);
            connectTo(port, "pw");
            // answered by the challenge listener; the client keeps the answer, so not the other test's
            server.requireHttpCredentials("gate", "key");
            // The credentials set here are the answer given to the server's challenge.
            app.getConnectionProperties().setHttpCredentials(new LoginCredentials("gate", "key"));
            app.registerApplication(10);
            assertEquals(203, app.getRegistrationStatus());
            assertEquals(deviceId(), server.getLastRequestHeader("X-SUP-APPCID"));
        } finally {
            instance.set(null, shared);
        }
    }

    @Test
    public void registrationWithALoginCertificate() throws Exception {
        // Builds a PKCS#12 file for ann, and the server takes the same file's bytes in base64 as
        // ann's password, so the certificate is what authenticates.
        String p12 = CertificateStoreTest.keyStore(folder.getRoot(), "ann", "secret");
        LoginCertificate certificate = CertificateStore.getDefault().getSignedCertificateFromFile(p12, "secret");
        server.addUser("ann", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(p12))));
        app.getConnectionProperties().setLoginCertificate(certificate);

        app.registerApplication(10);

        assertEquals(203, app.getRegistrationStatus());
        assertTrue(server.isRegistered(deviceId()));
        // The config value checked here becomes ann, the certificate's user, not the user that
        // connectTo set.
        assertEquals("ann", MessagingClientLib.getInstance().getConfigProperty(10001));
    }

    @Test
    public void unregistrationDeletesTheRegistrationAndTheSecurityFiles() throws Exception {
        app.registerApplication(10);
        // The path is read before unregistering, because afterwards the settings are no longer
        // available.
        String key = app.getApplicationSettings().getStringProperty(ConnectionPropertyType.Sync_E2EEncryptionKey);

        app.unregisterApplication(10);

        assertEquals(205, app.getRegistrationStatus());
        assertFalse(server.isRegistered(deviceId()));
        // The key file is deleted along with the registration.
        assertFalse(new File(key).exists());
        assertFalse(app.getApplicationSettings().isApplicationSettingsAvailable());
        assertTrue(callback.events.toString(), callback.events.containsAll(List.of("reg 204", "reg 205")));
        // a second one finds no registration on the server
        try {
            app.unregisterApplication(10);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(14852, e.getErrorCode());
        }
        // Registering again succeeds, so unregistration left the client usable.
        app.registerApplication(10);
        assertTrue(server.isRegistered(deviceId()));
    }

    @Test
    public void connectionStopsAndStartsWithItsStatusesInOrder() throws Exception {
        app.registerApplication(10);
        // Cleared so that the list holds only the stop and start events.
        callback.events.clear();

        app.stopConnection(5);
        assertEquals(105, app.getConnectionStatus());
        app.startConnection(5);
        assertEquals(103, app.getConnectionStatus());
        // Each stop and each start with a timeout reports two statuses, and they arrive in this
        // order.
        assertEquals(List.of("conn 104", "conn 105", "conn 102", "conn 103"), callback.events);

        // These forms are checked by waiting for the callbacks rather than by reading the status
        // right away.
        app.stopConnection();
        callback.await("conn 105");
        app.startConnection();
        callback.await("conn 103");
    }

    @Test
    public void serverSettingsPushesAndDeviceLogRequestsReachTheApp() throws Exception {
        app.registerApplication(10);
        // Queued for this device after registration; the client picks them up on its own threads,
        // so the test waits on their callbacks.
        server.queueConfig(deviceId(), 2300, "north");
        server.queueConfig(deviceId(), 3102, 8);
        Hashtable<String, String> notification = new Hashtable<String, String>();
        notification.put("alert", "new order");
        server.queuePush(deviceId(), notification);
        server.queueCall(deviceId(), "GetDeviceLogs", "Invoke", Collections.<String, Object>emptyMap());

        // PwdPolicy_Length is the name reported for the value 8 and Custom1 for north, as the
        // getters below confirm.
        callback.await("settings [PwdPolicy_Length]");
        callback.await("push {alert=new order}");
        ApplicationSettings settings = app.getApplicationSettings();
        assertTrue(callback.events.contains("settings [Custom1]"));
        assertEquals("north", settings.getCustom1());
        assertEquals(Integer.valueOf(8), settings.getIntegerProperty(ConnectionPropertyType.PwdPolicy_Length));
        assertEquals(deviceId(), settings.getConnectionId());
        // Custom1 holds text, so reading it as a boolean is refused with code 14832.
        try {
            settings.getBooleanProperty(ConnectionPropertyType.Custom1);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(14832, e.getErrorCode());
        }
        // The client answers the queued GetDeviceLogs call by uploading its logs; polling waits
        // until mocalog.txt reaches the server.
        for (int i = 0; i < 100 && !server.getClientLogs().containsKey("mocalog.txt"); i++) {
            Thread.sleep(50);
        }
        String log = new String(server.getClientLogs().get("mocalog.txt"), "UTF-8");
        assertTrue(log.contains("GetDeviceLogsMocaObject: Invoke"));
    }

    @Test
    public void pushAnswerGoesBackToTheClient() throws Exception {
        final List<Object> laterListener = Collections.synchronizedList(new ArrayList<Object>());
        // This listener is added directly to the client and always returns 0. It sees only the
        // second push, so the first push's NOTIFICATION_CANCEL answer kept that notification from
        // it.
        MessagingClientLib.getInstance().addPushNotificationListener(data -> laterListener.add(data) ? 0 : 0);
        app.registerApplication(10);
        callback.pushAnswer = ApplicationCallback.NOTIFICATION_CANCEL;
        server.queuePush(deviceId(), Collections.singletonMap("n", "1"));
        callback.await("push {n=1}");
        callback.pushAnswer = ApplicationCallback.NOTIFICATION_CONTINUE;
        server.queuePush(deviceId(), Collections.singletonMap("n", "2"));
        callback.await("push {n=2}");
        // The short pause gives a delivery to the other listener time to arrive before the count
        // is checked.
        Thread.sleep(100);
        assertEquals(1, laterListener.size());
    }

    @Test
    public void httpChallengeIsAnsweredWithTheHttpCredentialsElseReported() throws Exception {
        server.requireHttpCredentials("proxy", "secret");
        // A wrong password for the required HTTP credentials makes registration throw and leaves
        // status 201.
        app.getConnectionProperties().setHttpCredentials(new LoginCredentials("proxy", "wrong"));
        try {
            app.registerApplication(5);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(201, app.getRegistrationStatus());
        }
        callback.await("http 401");
        // The headers passed to the callback carry the server's challenge.
        assertEquals("Basic realm=\"stand-in\"", callback.httpHeaders.item("Www-authenticate"));

        app.getConnectionProperties().setHttpCredentials(new LoginCredentials("proxy", "secret"));
        app.registerApplication(10);
        assertEquals(203, app.getRegistrationStatus());
    }

    @Test
    public void customizationBundleIsDownloadedIntoTheStream() throws Exception {
        // The bundle is stored under a null id; downloading without an id fetches it and reports
        // id null with error 0.
        server.putBundle(null, "bundle".getBytes());
        app.registerApplication(10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        app.beginDownloadCustomizationBundle(out);
        callback.await("bundle null 0");
        assertArrayEquals("bundle".getBytes(), out.toByteArray());

        app.beginDownloadCustomizationBundle("missing", new ByteArrayOutputStream());
        callback.await("bundle missing 14881");
        // A null stream is reported through the callback before the call returns, since no await
        // precedes the check.
        app.beginDownloadCustomizationBundle("b", null);
        assertTrue(callback.events.contains("bundle null " + ApplicationError.DOWNLOAD_RESOURCE_BUNDLE_STREAM_IS_NULL));
    }

    @Test
    public void connectionPropertiesReachTheServer() throws Exception {
        ConnectionProperties properties = app.getConnectionProperties();
        try {
            // ftp is refused at once with 14812, while http and https are accepted.
            properties.setNetworkProtocol("http, ftp");
            fail();
        } catch (ConnectionPropertyException e) {
            assertEquals(14812, e.getErrorCode());
        }
        properties.setNetworkProtocol("http, https");
        properties.setUrlSuffix("/sup/");
        properties.setSecurityConfiguration("admin");
        // With a security configuration set, the user reaches the server as user@admin, so that
        // name must be known to it.
        server.addUser("user@admin", "pw");
        StringProperties cookies = new StringProperties();
        cookies.add("session", "42");
        properties.setHttpCookies(cookies);

        app.registerApplication(10);

        assertEquals(203, app.getRegistrationStatus());
        assertEquals("session=42", server.getLastRequestHeader("Cookie"));
        assertEquals("user@admin", MessagingClientLib.getInstance().getConfigProperty(10001));
        // Reset because these properties belong to the shared Application and would otherwise
        // reach the next test.
        properties.setUrlSuffix("");
        properties.setSecurityConfiguration(null);
        properties.setHttpCookies(null);
    }

    @Test
    public void registrationErrors() throws Exception {
        // The server refuses the password, and registration throws code 14814.
        connectTo(port, "bad");
        try {
            app.registerApplication(10);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(14814, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("MMS Authentication Failed : "));
        }
        assertEquals(201, app.getRegistrationStatus());

        // An empty user name fails with a ConnectionPropertyException, not an
        // ApplicationRuntimeException.
        app.getConnectionProperties().setLoginCredentials(new LoginCredentials("", "pw"));
        try {
            app.registerApplication(10);
            fail();
        } catch (ConnectionPropertyException e) {
            assertEquals(ApplicationError.REGISTRATION_WRONG_USER_FOR_DEVICE, e.getErrorCode());
        }

        // a server that takes the connection but never answers
        try (ServerSocket silent = new ServerSocket(0)) {
            connectTo(silent.getLocalPort(), "pw");
            try {
                // A timeout of 1 makes the wait end with ApplicationTimeoutException, and the
                // callback then reports status 201 with error 571.
                app.registerApplication(1);
                fail();
            } catch (ApplicationTimeoutException e) {
                assertEquals(ApplicationError.APPLICATION_REGISTER_TIMEOUT, e.getErrorCode());
            }
            callback.await("reg 201 571");
        }
    }

    @Test
    public void failedStartLeavesNoErrorForTheNextRegistration() throws Exception {
        // With the server stopped, registration fails with status 201 and start fails with status
        // 101.
        server.stop();
        try {
            app.registerApplication(5);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(201, app.getRegistrationStatus());
        }
        try {
            app.startConnection(5);
            fail();
        } catch (ApplicationRuntimeException e) {
            assertEquals(101, app.getConnectionStatus());
        }
        // The new server takes the same port, because the client's properties still point there.
        server = new StandInMessagingServer(port);
        server.start();
        server.addUser("user", "pw");
        // Registration must succeed here, so the earlier failures left no stored error behind.
        app.registerApplication(10);
        assertEquals(203, app.getRegistrationStatus());
    }
}
