/*
 * Checks round trips through the binary text helpers: base64 and base16 conversion of a byte
 * array, their rejection of malformed input, StringUtil's reversible encode and decode, and
 * FastRandom's replay from a seed.
 */
package com.sybase.afx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class BinaryUtilTest {

    /**
     * Holds 0, -1, 127 and -128, so signed Java bytes must print as unsigned digits: -1 as ff and
     * -128 as 80.
     */
    private static final byte[] BYTES = {0, 1, -1, 127, -128, 16};

    @Test
    public void base64AndBase16TextOfBytes() {
        assertEquals("AAH/f4AQ", BinaryUtil.toStringBase64(BYTES));
        assertArrayEquals(BYTES, BinaryUtil.fromStringBase64("AAH/f4AQ"));
        assertArrayEquals(new byte[] {1, 2}, BinaryUtil.fromStringBase64("AQI="));

        assertEquals("0001ff7f8010", BinaryUtil.toStringBase16(BYTES));
        // Upper-case hex digits are accepted on input, although the output is lower-case.
        assertArrayEquals(BYTES, BinaryUtil.fromStringBase16("0001FF7F8010"));
        // StringUtil.toString_binary gives the same hex text as toStringBase16, and getBinary
        // parses lower-case hex.
        assertEquals(StringUtil.toString_binary(BYTES), BinaryUtil.toStringBase16(BinaryUtil.getBinary("0001ff7f8010")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void base16RejectsOddLength() {
        BinaryUtil.fromStringBase16("abc");
    }

    @Test(expected = IllegalArgumentException.class)
    public void base16RejectsNonHexDigits() {
        BinaryUtil.fromStringBase16("0g");
    }

    @Test(expected = Base64EncodingException.class)
    public void base64RejectsLengthNotAMultipleOfFour() {
        BinaryUtil.fromStringBase64("AQI");
    }

    @Test
    public void hiddenStringsRoundTrip() {
        // Covers the empty string and non-ASCII text, including a character outside Latin-1.
        for (String s : new String[] {"", "a", "secret", "p\u00e4ss w\u00f6rd \u20ac"}) {
            assertEquals(s, StringUtil.decode(StringUtil.encode(s)));
        }
        // a fresh seed each time, so the same text is hidden differently
        assertNotEquals(StringUtil.encode("secret"), StringUtil.encode("secret"));
    }

    @Test
    public void fastRandomReplaysFromItsLastOutput() {
        FastRandom random = new FastRandom();
        int seed = random.nextInt();
        // A generator seeded with another's output then yields that generator's following values,
        // so each next value depends only on the last output.
        FastRandom replay = new FastRandom(seed);
        for (int i = 0; i < 5; i++) {
            assertEquals(random.nextInt(), replay.nextInt());
        }
    }
}
