/*
 * Tests the passport code. PassportDecoder.main prints the fields of a passport, and runDecoder
 * captures that output as a string. The first test decodes with no argument and then with a hex
 * passport built here. Further tests check that malformed hex is refused, that SAMPLE re-encodes
 * to the same text, and that a passport built field by field decodes back to the same fields from
 * both its hex and its bytes.
 */
package com.sap.smd.e2e.trace.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PassportTest {

    /**
     * Kept as one upper-case hex string. sampleEncodesBackToTheSameBytes expects the encoder to
     * reproduce exactly this text, and malformedPassportsAreRefused derives two bad inputs from
     * it.
     */
    static final String SAMPLE = "2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A";

    private static String runDecoder(String... args) {
        // System.out is swapped for a buffer and restored in finally, so a decoder exception still
        // puts the console back and then reaches the caller.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush is on, so each println is in the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            PassportDecoder.main(args);
        } finally {
            System.setOut(old);
        }
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return out.toString();
    }

    @Test
    public void decoderPrintsTheSampleAndAGivenPassport() {
        // With no arguments, the decoder prints a passport of its own, whose fields the assertions
        // below check.
        String sample = runDecoder();
        assertTrue(sample, sample.contains("Action: SAP_E2E_TA_Request\n"));
        assertTrue(sample.contains("TraceFlag: 2697 MEDIUM=Sql|Rfc|DSR_ABAP_TRACE|AbapCondens1\n"));
        assertTrue(sample.contains("TransId: 4635000000311DEFB1A9C211F6AFF2FB\n"));
        assertTrue(sample.contains("RootContextId: 4635000000311DEFB1A9C211F6AFD2FB\n"));
        assertTrue(sample.contains("SystemType: 7\nTraceFlag"));
        assertTrue(sample.contains("VarItemsCount: 1\nVarItemsLength: 39\n"));

        IPassport p = PassportFactory.createPassport();
        p.setAction("Other");
        p.setUserId("me");
        // getEncoded gives the hex form that the decoder takes as its argument; a freshly created
        // passport is expected to print VarItemsCount 0.
        String given = runDecoder(p.getEncoded());
        assertTrue(given, given.contains("Action: Other\n"));
        assertTrue(given.contains("UserId: me\n"));
        assertTrue(given.contains("VarItemsCount: 0\n"));
    }

    @Test
    public void malformedPassportsAreRefused() {
        // The inputs are an odd number of hex digits, non-hex characters, a short prefix, and two
        // edits of SAMPLE: one changes a byte near the start and one replaces the last byte.
        String[] bad = {"2A5", "ZZ", "2A54482A0300", SAMPLE.replace("03010D", "04010D"), SAMPLE.substring(0, SAMPLE.length() - 2) + "2B"};
        for (String hex : bad) {
            try {
                runDecoder(hex);
                // Reached only if the decoder accepted the input; an exception of any other type
                // is not caught and fails the test.
                fail("decoded " + hex);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void sampleEncodesBackToTheSameBytes() {
        // Parsing the hex and encoding again must give identical text, so every byte of SAMPLE has
        // to be reproduced.
        assertEquals(SAMPLE, PassportFactory.getPassportFromEncodedPassport(SAMPLE).getEncoded());
    }

    @Test
    public void createdPassportDecodesToTheSameFields() {
        IGuid root = GuidGenerator.generateRootContextId();
        IGuid trans = GuidGenerator.generateBusinessTransactionId();
        IPassport p = PassportFactory.createPassport();
        p.setAction("Sync");
        p.setActionType(3);
        p.setClient("100");
        p.setComponentName("device-1");
        p.setComponentType(DsrUtils.Components.COMP_BROWSERPLUGIN);
        p.setService(4);
        p.setTraceFlag(DsrUtils.TraceFlags.TrcLvl_HIGH);
        p.setRootContextId(root);
        p.setTransactionId(trans);
        p.setUserId("user");
        // Passes a system name, a counter and a long; the test then expects the previous component
        // name "SYS-042" and the connection counter 42.
        p.update("SYS", 42, 7L);

        String hex = p.getEncoded();
        // The encoded hex must be upper case, the same form as SAMPLE.
        assertEquals(hex, hex.toUpperCase());
        // Decoded from raw bytes here, while the next line goes through the hex path, so both ways
        // in are covered.
        IPassport q = PassportFactory.getPassportFromBytes(p.getBytes());
        assertEquals(hex, PassportFactory.getPassportFromEncodedPassport(hex).getEncoded());
        assertEquals("Sync", q.getAction());
        assertEquals(3, q.getActionType());
        assertEquals("100", q.getClient());
        assertEquals("device-1", q.getComponentName());
        assertEquals(DsrUtils.Components.COMP_BROWSERPLUGIN, q.getComponentType());
        assertEquals(4, q.getService());
        assertEquals(DsrUtils.TraceFlags.TrcLvl_HIGH, q.getTraceFlag());
        // The trace level is also read directly from the hex string.
        assertEquals(DsrUtils.TraceFlags.TrcLvl_HIGH, DsrUtils.getTraceLevel(hex));
        assertEquals(root.getHex(), q.getRootContextId().getHex());
        assertEquals(trans.getHex(), q.getTransactionId().getHex());
        assertEquals("user", q.getUserId());
        assertEquals("SYS-042", q.getPreviousComponentName());
        assertEquals(42, q.getConnectionCounter());
        // Root context ids are 16 bytes long.
        assertEquals(16, root.getBytes().length);
    }
}
