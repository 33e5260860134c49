/*
 * Stand-in for the outside jDSR library's ConvertHelper, which can't be had: a small working
 * replacement written from this project's callers (hex text of bytes and back).
 */
package com.sap.smd.jdsr.util;

public final class ConvertHelper {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ConvertHelper() {
    }

    /** Uppercase hex text of the bytes, two digits each. */
    public static String byteArrayToHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(HEX[(x >> 4) & 0xF]).append(HEX[x & 0xF]);
        }
        return sb.toString();
    }

    /** Bytes of a hex text (either case); an odd length or a non-hex digit is refused. */
    public static byte[] hexToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex text has an odd length: " + hex.length());
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i) + ": " + hex.substring(2 * i, 2 * i + 2));
            }
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    public static int oneByte2Int(byte[] b, int i) {
        return b[i] & 0xFF;
    }

    /** A trace GUID of 32 uppercase hex digits: the given digits, right-padded with '0' or cut. */
    public static String formatTraceGuid(String hex) {
        StringBuilder sb = new StringBuilder(hex.toUpperCase());
        while (sb.length() < 32) {
            sb.append('0');
        }
        return sb.substring(0, 32);
    }
}
