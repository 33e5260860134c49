/*
 * Walks a JsonStreamParser state by state over one import message and checks each state and value,
 * once from a string and once from UTF-8 bytes. Each nextState advances one token, and the getters
 * read the token just reached. Names starting with #blob_ or #clob_ announce a length and make the
 * next field a BLOB or CLOB, whose content is pulled in chunks until readBlobChunk or
 * readClobChunk returns a negative count.
 */
package com.sybase.afx.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sybase.afx.util.BinaryUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class JsonStreamParserTest {

    // An import message as JsonWriter writes it: compact, non-ASCII as escapes, LOBs last.
    private static final String MESSAGE = "[{\"id\":7,\"name\":\"Caf\\u00e9 \\\"A\\\"\",\"#blob_photo\":6,"
            + "\"photo\":\"AQIDBAUG\",\"#clob_note\":5,\"note\":\"h\\u00e9\\nlo\",\"n\":-1.5e3},{\"id\":8}]";

    @Test
    public void streamsAnImportFromStringAndFromBytes() {
        // Both sources must give the same sequence of states and values, so one read method serves
        // both.
        read(JsonStringInputStream.streamWithString(MESSAGE));
        read(new JsonStreamInputStream(new ByteArrayInputStream(MESSAGE.getBytes(StandardCharsets.UTF_8))));
        // the stream's chars are the UTF-8 text decoded, in bulk reads too
        char[] buff = new char[4];
        JsonStreamInputStream utf8 = new JsonStreamInputStream(new ByteArrayInputStream("\u00e9\u20ac".getBytes(StandardCharsets.UTF_8)));
        // Reads into offset 1 with room for 3 chars; the 2-byte and 3-byte UTF-8 sequences come
        // out as the two chars é and €, so read returns 2.
        assertEquals("\u00e9\u20ac", new String(buff, 1, utf8.read(buff, 1, 3)));
    }

    private void read(JsonInputStream in) {
        JsonStreamParser parser = JsonStreamParser.parserFromInputStream(in);
        // The factory has already consumed the opening bracket, so _state is START_ARRAY before
        // any nextState.
        assertEquals(JsonStreamParserState.START_ARRAY, parser._state);
        assertEquals(JsonStreamParserState.START_OBJECT, parser.nextState());
        assertEquals(JsonStreamParserState.NAME, parser.nextState());
        assertEquals("id", parser.getFieldName());
        assertEquals(JsonStreamParserState.NUMERIC_VALUE, parser.nextState());
        assertEquals(7, parser.getIntValue());
        // Skips the NAME token of "name"; the next call reaches its value.
        parser.nextState();
        assertEquals(JsonStreamParserState.STRING_VALUE, parser.nextState());
        assertEquals("Caf\u00e9 \"A\"", parser.getStringValue());

        // The name "#blob_photo" gives BLOB_LENGTH_FIELD_NAME, and the following call over its
        // value 6 is skipped.
        assertEquals(JsonStreamParserState.BLOB_LENGTH_FIELD_NAME, parser.nextState());
        parser.nextState();
        assertEquals(JsonStreamParserState.BLOB_FIELD_NAME, parser.nextState());
        assertEquals("photo", parser.getFieldName());
        StringBuilder blob = new StringBuilder();
        char[] buff = new char[4];
        int n;
        // A 4-char buffer takes the 8 base64 chars in chunks until a negative count; the joined
        // text decodes to the 6 bytes 01 to 06.
        while ((n = parser.readBlobChunk(buff)) >= 0) {
            blob.append(buff, 0, n);
        }
        assertEquals("010203040506", BinaryUtil.toStringBase16(BinaryUtil.fromStringBase64(blob.toString())));

        assertEquals(JsonStreamParserState.CLOB_LENGTH_FIELD_NAME, parser.nextState());
        parser.nextState();
        assertEquals(JsonStreamParserState.CLOB_FIELD_NAME, parser.nextState());
        StringBuilder clob = new StringBuilder();
        // A 3-char buffer for the 5-char text forces more than one chunk, and the chunks already
        // hold the decoded é and newline.
        buff = new char[3];
        while ((n = parser.readClobChunk(buff)) >= 0) {
            clob.append(buff, 0, n);
        }
        assertEquals("h\u00e9\nlo", clob.toString());

        // Skips the NAME token of "n".
        parser.nextState();
        assertEquals(JsonStreamParserState.NUMERIC_VALUE, parser.nextState());
        assertEquals(-1500.0, parser.getDoubleValue(), 0);
        assertEquals(JsonStreamParserState.END_OBJECT, parser.nextState());
        assertEquals(JsonStreamParserState.START_OBJECT, parser.nextState());
        // Skips the NAME token and the value of the second object's "id".
        parser.nextState();
        parser.nextState();
        assertEquals(JsonStreamParserState.END_OBJECT, parser.nextState());
        assertEquals(JsonStreamParserState.END_ARRAY, parser.nextState());
        // After the closing bracket, the parser reports END_STREAM.
        assertEquals(JsonStreamParserState.END_STREAM, parser.nextState());
    }

    @Test
    public void binaryValueWithEscapedSlashesIsDecoded() {
        // The base64 text contains an escaped slash; getBinaryValue must unescape it and decode
        // the 4 chars to the 3 bytes expected below.
        JsonStreamParser parser = JsonStreamParser.parserFromInputStream(JsonStringInputStream.streamWithString("[\"AQ\\/D\"]"));
        // The first nextState goes straight from START_ARRAY to the string value.
        assertEquals(JsonStreamParserState.STRING_VALUE, parser.nextState());
        assertArrayEquals(new byte[] { 1, 0x0f, (byte) 0xc3 }, parser.getBinaryValue());
    }

    @Test(expected = JsonException.class)
    public void truncatedStringIsAnError() {
        // The string is never closed, so the first nextState must throw JsonException.
        JsonStreamParser parser = JsonStreamParser.parserFromInputStream(JsonStringInputStream.streamWithString("[\"abc"));
        parser.nextState();
    }
}
