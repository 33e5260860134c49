/*
 * Checks JsonReader.parse on well-formed text, on numbers that a double cannot hold exactly, and
 * on malformed text. It also checks that toString writes a parsed value back in a form that parses
 * to the same text.
 */
package com.sybase.afx.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonReaderTest {

    @Test
    public void parsesTextAndWritesItBack() {
        String text = " {\"s\":\"a\\\"b\\\\c\\n\\u00e9/\", \"n\":[-12, 3.25e2, 0],\t\"t\":true,\"f\":false,\"z\":null,\"o\":{}}\n";
        JsonObject obj = (JsonObject) JsonReader.parse(text);

        assertEquals("a\"b\\c\n\u00e9/", obj.getString("s"));
        JsonArray numbers = obj.getArray("n");
        assertEquals(-12, JsonValue.getInt(numbers.get(0)));
        assertEquals(325.0, JsonValue.getDouble(numbers.get(1)), 0);
        assertEquals(Boolean.TRUE, obj.get("t"));
        assertEquals(false, obj.getBoolean("f"));
        assertNull(obj.getNullableString("z"));
        assertEquals(0, obj.getObject("o").size());

        String written = obj.toString();
        assertEquals("{\"s\":\"a\\\"b\\\\c\\n\\u00e9/\",\"t\":true,\"f\":false,\"z\":null,\"o\":{},\"n\":[-12,3.25e2,0]}", written);
        // Writing the reparsed value gives the same text, so the output form is stable.
        assertEquals(written, JsonReader.parse(written).toString());
    }

    @Test
    public void keepsLargeNumbersExact() {
        // 9007199254740993 is 2^53+1, which a double cannot hold, so getLong must return it
        // unchanged, and getDecimal must give 0.1 as exact text.
        JsonArray a = (JsonArray) JsonReader.parse("[9007199254740993,0.1]");
        assertEquals(9007199254740993L, JsonValue.getLong(a.get(0)));
        assertEquals("0.1", JsonValue.getDecimal(a.get(1)).toString());
    }

    @Test
    public void rejectsMalformedText() {
        // The cases are empty text, an unclosed object, a trailing comma, a missing colon, an
        // unquoted key, a truncated literal and a truncated string, a bad escape, trailing
        // content, a leading zero, a lone minus, no digit after the point, and a raw tab inside a
        // string.
        String[] bad = {"", "{", "[1,]", "{\"a\" 1}", "{a:1}", "tru", "\"abc", "\"\\x\"", "[1] 2", "01", "-", "1.", "[\"\t\"]"};
        for (String text : bad) {
            try {
                JsonReader.parse(text);
                fail("parsed: " + text);
            } catch (JsonException expected) {
                // each malformed text is reported as a JSON error
            }
        }
    }
}
