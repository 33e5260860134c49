/*
 * Checks the end-to-end trace service against a registered Application. Tracing starts at a chosen
 * level, each request is recorded as a trace message whose passport goes into the HTTP headers,
 * stopping yields the business transaction XML, and uploading sends that XML to the server. setUp
 * keeps the app's original HTTP headers, and tearDown puts them back after stopping any running
 * trace. A stop without a start, or a second start, is rejected with IllegalStateException.
 */
package com.sybase.mobile.util.e2etrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sybase.collections.StringProperties;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.StandInMessagingServer;
import com.sybase.mobile.Application;
import com.sybase.mobile.ApplicationTest;
import com.sybase.mobile.ConnectionProperties;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceMessage;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceServiceImpl;
import com.sybase.persistence.LoginCredentials;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E2ETraceServiceTest {

    private StandInMessagingServer server;
    private Application app;
    private E2ETraceService trace;
    private StringProperties appHeaders;

    @Before
    public void setUp() throws Exception {
        server = new StandInMessagingServer(0);
        int port = server.start();
        server.addUser("user", "pw");
        app = ApplicationTest.setUpApplication(new ApplicationTest.Recorder());
        ConnectionProperties properties = app.getConnectionProperties();
        properties.setServerName("127.0.0.1");
        properties.setPortNumber(port);
        properties.setActivationCode(null);
        properties.setLoginCredentials(new LoginCredentials("user", "pw"));
        app.registerApplication(10);
        trace = Application.getE2ETraceService();
        // The headers are saved before any test changes them, because tracedRequest replaces them
        // on the shared Application.
        appHeaders = properties.getHttpHeaders();
    }

    @After
    public void tearDown() {
        // The trace is stopped only if it is still running, because stopTrace without a running
        // trace throws.
        if (trace.isTraceEnabled()) {
            trace.stopTrace();
        }
        app.getConnectionProperties().setHttpHeaders(appHeaders);
        MessagingClientLib.getInstance().shutdownClient();
        server.stop();
    }

    /** A request traced as RbsDatabaseDelegate traces a synchronization: its passport goes in the headers. */
    private E2ETraceMessage tracedRequest(String requestLine) {
        // Uses the implementation's createNewTraceMessage and addMessage directly to record a
        // message.
        E2ETraceServiceImpl service = (E2ETraceServiceImpl) trace;
        E2ETraceMessage message = service.createNewTraceMessage();
        StringProperties headers = new StringProperties();
        headers.add(E2ETraceServiceImpl.PASSPORT_HEADER_KEY, message.getPassport());
        // Replaces the app's headers with just this passport, so later requests carry the most
        // recent message's passport.
        app.getConnectionProperties().setHttpHeaders(headers);
        message.setRequest(requestLine);
        message.setFirstByteSent(1000);
        message.setLastByteRcvd(1250);
        message.setResponseHeaders("HTTP/1.1 200 OK");
        service.addMessage(message);
        return message;
    }

    @Test
    public void traceOfTheRequestsIsUploadedAsBusinessTransaction() throws Exception {
        trace.setTraceLevel(E2ETraceLevel.MEDIUM);
        trace.startTrace();
        E2ETraceMessage first = tracedRequest("POST http://127.0.0.1/ml/app/sales HTTP/1.1");
        E2ETraceMessage second = tracedRequest("POST http://127.0.0.1/ml/app/hr HTTP/1.1");
        byte[] btx = trace.stopTrace();

        IPassport passport = PassportFactory.getPassportFromEncodedPassport(first.getPassport());
        // The MEDIUM level shows up in the passport as trace flag 2697.
        assertEquals(2697, passport.getTraceFlag());
        String xml = new String(btx, StandardCharsets.UTF_8);
        String deviceId = MessagingClientLib.getInstance().getDeviceID();
        assertTrue(xml, xml.contains("\"" + deviceId + "\"")
                && xml.contains("\"" + Application.getInstance().getApplicationIdentifier() + "\""));
        // The passport's root context id must appear in the XML.
        assertTrue(xml.contains(passport.getRootContextId().getHex()));
        // Two messages give exactly two steps, numbered from 1.
        assertTrue(xml.contains("Step-1") && xml.contains("Step-2") && !xml.contains("Step-3"));
        assertTrue(xml.contains("/ml/app/hr"));

        assertTrue(trace.uploadTrace(btx));
        // Each upload sends the same bytes, so the server holds two traces and the second one
        // equals btx.
        assertTrue(trace.uploadTrace(btx)); // the upload handler stays usable
        assertEquals(2, server.getTraces().size());
        assertArrayEquals(btx, server.getTraces().get(1));
        // The app's headers still hold the second message's passport, and the upload requests
        // carry it.
        assertEquals(second.getPassport(), server.getLastRequestHeader("SAP-PASSPORT"));
    }

    @Test
    public void traceAtLevelNoneGivesItsStepsWithoutTraceFlags() {
        trace.setTraceLevel(E2ETraceLevel.NONE);
        trace.startTrace();
        tracedRequest("POST http://127.0.0.1/ml/app/sales HTTP/1.1");
        String xml = new String(trace.stopTrace(), StandardCharsets.UTF_8);
        // At NONE the XML still lists the step, with traceflags 0000.
        assertTrue(xml, xml.contains("traceflags=\"0000\""));
    }

    @Test
    public void traceMustBeStartedOnceAndUploadNeedsTheServer() throws Exception {
        try {
            trace.stopTrace();
            fail();
        } catch (IllegalStateException expected) {
        }
        trace.setTraceLevel(E2ETraceLevel.HIGH);
        trace.startTrace();
        try {
            trace.startTrace();
            fail();
        } catch (IllegalStateException expected) {
        }
        byte[] btx = trace.stopTrace();
        // stopTrace ends tracing, so tearDown won't stop it again.
        assertFalse(trace.isTraceEnabled());
        server.stop();
        try {
            // With the server down, uploading throws E2ETraceUploadException.
            trace.uploadTrace(btx);
            fail();
        } catch (E2ETraceUploadException expected) {
        }
    }
}
