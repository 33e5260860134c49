/*
 * Stand-in for the outside jDSR library's passport codec, which can't be had: encodes a
 * DSRPassport to its binary form and decodes that form, refusing bytes that are no version 3
 * passport.
 */
package com.sap.smd.jdsr.passport;

import java.util.Arrays;

public final class EncodeDecode {

    private EncodeDecode() {
    }

    public static byte[] encodeBytePassport(DSRPassport passport) {
        int length = DSRPassport.FIXED_LENGTH + passport.varPart.length + 4;
        passport.putInt(DSRPassport.OFF_LENGTH, 2, length);
        byte[] b = Arrays.copyOf(passport.fixed, length);
        System.arraycopy(passport.varPart, 0, b, DSRPassport.FIXED_LENGTH, passport.varPart.length);
        System.arraycopy(DSRPassport.EYE_CATCHER, 0, b, length - 4, 4);
        return b;
    }

    public static DSRPassport decodeBytePassport(byte[] b) {
        int min = DSRPassport.FIXED_LENGTH + 4;
        if (b.length < min || !eyeCatcherAt(b, 0) || !eyeCatcherAt(b, b.length - 4)) {
            throw new IllegalArgumentException("Not a passport: missing eye catcher or too short (" + b.length + " bytes)");
        }
        if (b[DSRPassport.OFF_VERSION] != DSRPassport.VERSION) {
            throw new IllegalArgumentException("Unsupported passport version " + b[DSRPassport.OFF_VERSION]);
        }
        DSRPassport passport = new DSRPassport();
        System.arraycopy(b, 0, passport.fixed, 0, DSRPassport.FIXED_LENGTH);
        if (passport.getInt(DSRPassport.OFF_LENGTH, 2) != b.length) {
            throw new IllegalArgumentException("Passport length field " + passport.getInt(DSRPassport.OFF_LENGTH, 2)
                    + " does not match its " + b.length + " bytes");
        }
        passport.varPart = Arrays.copyOfRange(b, DSRPassport.FIXED_LENGTH, b.length - 4);
        return passport;
    }

    private static boolean eyeCatcherAt(byte[] b, int off) {
        return Arrays.equals(b, off, off + 4, DSRPassport.EYE_CATCHER, 0, 4);
    }
}
