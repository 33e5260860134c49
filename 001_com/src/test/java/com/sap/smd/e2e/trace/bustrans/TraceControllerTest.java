/*
 * Drives TraceController through one business transaction of two request/response steps and checks
 * the XML it produces. The calls come in this order: set the device id and start the transaction;
 * for each step, call createStep, addTransactionId and addMessage on the same request; then stop;
 * only then read the XML.
 */
package com.sap.smd.e2e.trace.bustrans;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;

public class TraceControllerTest {

    @Test
    public void transactionWithStepsIsWrittenAsBusinessTransactionXml() {
        TraceController tc = TraceController.getInstance();
        tc.setDeviceId("device-7");
        tc.startTransactionResult("MyApp");
        // Read after the start, because this id must appear both in the XML and in the correlation
        // header checked below.
        String root = tc.getRootContextId().getHex();

        for (int i = 1; i <= 2; i++) {
            Request request = new Request();
            request.setContent("POST /msg/" + i);
            request.setHeaders("Content-Type: text/json\r\n");
            // Step i sends 100*i bytes and gets response code 200+i, so the second step records
            // 202, which an assertion looks for.
            request.setSentBytes(100 * i);
            tc.createStep(request);
            tc.addTransactionId(request, GuidGenerator.generateBusinessTransactionId().getHex());
            Response response = new Response();
            response.setResponseCode(200 + i);
            response.setReceivedBytes(10 * i);
            response.setHeaders("Server: stand-in\r\n");
            // Both steps pass the same two times, 1000 and 1500.
            tc.addMessage(request, response, 1000L, 1500L);
        }
        tc.stopTransactionResult();

        String xml = new String(tc.getTransactionXML(), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("MyApp"));
        assertTrue(xml.contains("device-7"));
        assertTrue(xml.contains(root));
        assertTrue(xml.contains("Step-1"));
        assertTrue(xml.contains("Step-2"));
        assertTrue(xml.contains("POST /msg/1"));
        assertTrue(xml.contains("POST /msg/2"));
        // The second step's correlation header is the root id followed by "-2-1".
        assertTrue(xml.contains("X-CorrelationID: " + root + "-2-1"));
        assertTrue(xml.contains("202"));
        assertTrue(xml.contains("Server: stand-in"));
        // Only checks that the text ends with a '>' character.
        assertTrue(xml.trim().endsWith(">"));
    }
}
