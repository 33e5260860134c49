package com.sybase.afx.util;

import java.util.List;

/**
 * Text forms of bytes: base 64 in JSON, base 16 (lower-case hex) in data values, bindings, keys
 * and traces.
 */
public abstract class BinaryUtil {

    public static String toStringBase64(byte[] bytes) {
        return Base64Encoding.encode(bytes);
    }

    public static byte[] fromStringBase64(String text) {
        return Base64Encoding.decode(text);
    }

    public static byte[] getBinaryBase64(String text) {
        // Same as fromStringBase64. A null text is not accepted here; use getNullableBinaryBase64
        // for that.
        return fromStringBase64(text);
    }

    public static byte[] getNullableBinaryBase64(String text) {
        return text == null ? null : fromStringBase64(text);
    }

    public static String toStringBase16(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes sign extension: (byte) 0xAB >> 4 is -6, and & 0xf makes it 10,
            // written as 'a'. forDigit writes lower case.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Takes either case; an odd length or a char that is not a hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] fromStringBase16(String text) {
        int n = text.length();
        // Checked before the loop so that charAt(i + 1) stays in range.
        if (n % 2 != 0) {
            throw new IllegalArgumentException("odd length of base 16 text: " + n);
        }
        byte[] bytes = new byte[n / 2];
        for (int i = 0; i < n; i += 2) {
            int high = Character.digit(text.charAt(i), 16);
            int low = Character.digit(text.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("invalid base 16 text: " + text);
            }
            // The sum runs from 0 to 255 and the cast wraps values above 127, so "ff" gives -1.
            bytes[i / 2] = (byte) (high * 16 + low);
        }
        return bytes;
    }

    /**
     * Reads base 16 text, as StringUtil.toString_binary writes it.
     */
    public static byte[] getBinary(String text) {
        return fromStringBase16(text);
    }

    public static byte[] getNullableBinary(String text) {
        return text == null ? null : getBinary(text);
    }

    /**
     * The arrays of the list joined in order.
     */
    public static byte[] concat(List<byte[]> list) {
        // The total is found first so that one array of the exact size is allocated. An empty list
        // gives an empty array.
        int n = 0;
        for (byte[] bytes : list) {
            n += bytes.length;
        }
        byte[] result = new byte[n];
        int offset = 0;
        for (byte[] bytes : list) {
            System.arraycopy(bytes, 0, result, offset, bytes.length);
            offset += bytes.length;
        }
        return result;
    }
}
