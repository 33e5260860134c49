/*
 * Parses one JSON value from a string. It reads char by char through JsonStringReader and
 * dispatches on the first char of each value to the object, array, string, number and literal
 * readers, which recurse through readValue. The end of the text is never checked against a length:
 * reading past it throws StringIndexOutOfBoundsException. parse treats that exception as the end
 * of the input, and readNumber does the same. Every syntax error becomes a JsonException with a
 * message.
 */
package com.sybase.afx.json;

import java.util.regex.Pattern;

/**
 * Parses JSON text into JsonObject, JsonArray, String, NumberValue, Boolean or null.
 */
public abstract class JsonReader {

    /**
     * The JSON number grammar. readNumber gathers chars loosely and this pattern decides, so "01",
     * "1.", "+1" and "-" are all rejected.
     */
    private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

    /**
     * Throws JsonException when the text is not one JSON value, optionally surrounded by white
     * space.
     */
    public static Object parse(String text) {
        JsonStringReader reader = new JsonStringReader(text);
        try {
            Object value = readValue(reader, nextToken(reader));
            try {
                nextToken(reader);
            } catch (StringIndexOutOfBoundsException end) {
                // the reader has no length, running past the end is how the end is found
                return value;
            }
            // Any char other than white space after the value lands here. For example, "1 2"
            // fails.
            throw error("unexpected text after the JSON value");
        } catch (StringIndexOutOfBoundsException ex) {
            // The text ended inside a value, as in "[1," or an empty string.
            throw error("unexpected end of JSON text");
        }
    }

    /**
     * Skips only the four JSON white-space chars and returns the next char, already consumed.
     */
    private static int nextToken(JsonStringReader reader) {
        int c = reader.read();
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
            c = reader.read();
        }
        return c;
    }

    /**
     * c is the already-read first char of the value. The literals then read the rest of their
     * word, so 't' must be followed by "rue".
     */
    private static Object readValue(JsonStringReader reader, int c) {
        switch (c) {
            case '{':
                return readObject(reader);
            case '[':
                return readArray(reader);
            case '"':
                return readString(reader);
            case 't':
                readWord(reader, "rue");
                return Boolean.TRUE;
            case 'f':
                readWord(reader, "alse");
                return Boolean.FALSE;
            case 'n':
                readWord(reader, "ull");
                // A JSON null becomes a Java null, so an object member keeps its name with a null
                // value.
                return null;
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return readNumber(reader, c);
                }
                throw error("unexpected character in JSON text: " + (char) c);
        }
    }

    /**
     * Called after '{'. After a ',' the next token must be '"', so a trailing comma such as
     * {"a":1,} fails. A duplicate name keeps the last value.
     */
    private static JsonObject readObject(JsonStringReader reader) {
        JsonObject object = new JsonObject();
        int c = nextToken(reader);
        if (c == '}') {
            return object;
        }
        while (true) {
            if (c != '"') {
                throw error("expected a member name in JSON object");
            }
            String name = readString(reader);
            if (nextToken(reader) != ':') {
                throw error("expected ':' in JSON object");
            }
            object.put(name, readValue(reader, nextToken(reader)));
            c = nextToken(reader);
            if (c == '}') {
                return object;
            }
            if (c != ',') {
                throw error("expected ',' or '}' in JSON object");
            }
            c = nextToken(reader);
        }
    }

    /**
     * Called after '['. After a ',' the next value is read directly, so a trailing comma reaches
     * readValue with ']' and fails as an unexpected character.
     */
    private static JsonArray readArray(JsonStringReader reader) {
        JsonArray array = new JsonArray();
        int c = nextToken(reader);
        if (c == ']') {
            return array;
        }
        while (true) {
            array.add(readValue(reader, c));
            c = nextToken(reader);
            if (c == ']') {
                return array;
            }
            if (c != ',') {
                throw error("expected ',' or ']' in JSON array");
            }
            c = nextToken(reader);
        }
    }

    /**
     * Reads after the opening quote, up to and including the closing one.
     */
    private static String readString(JsonStringReader reader) {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = reader.read();
            if (c == '"') {
                return sb.toString();
            }
            // Raw control chars must be escaped, so a literal newline inside a string is an error.
            if (c < 0x20) {
                throw error("invalid string character");
            }
            if (c != '\\') {
                sb.append((char) c);
                continue;
            }
            c = reader.read();
            switch (c) {
                case '"':
                case '\\':
                case '/':
                    sb.append((char) c);
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'u':
                    int code = 0;
                    for (int i = 0; i < 4; i++) {
                        int digit = Character.digit(reader.read(), 16);
                        if (digit < 0) {
                            throw error("invalid unicode escape sequence");
                        }
                        code = code * 16 + digit;
                    }
                    sb.append((char) code);
                    break;
                default:
                    throw error("invalid string escape character");
            }
        }
    }

    private static NumberValue readNumber(JsonStringReader reader, int c) {
        StringBuilder sb = new StringBuilder();
        try {
            // Accepts '+', '.' and 'e' in any position; the NUMBER pattern checks the order
            // afterwards.
            while (c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || (c >= '0' && c <= '9')) {
                sb.append((char) c);
                c = reader.read();
            }
            // Gives back the char that ended the number, so the caller's next token sees it, as
            // with ',' in "[1,2]". For top-level "12", the read past the end throws instead and is
            // caught below.
            reader.unread(c);
        } catch (StringIndexOutOfBoundsException end) {
            // a number may end the text
        }
        String text = sb.toString();
        if (!NUMBER.matcher(text).matches()) {
            throw error("invalid number in JSON text: " + text);
        }
        // Keeps the text, so no digits are rounded here.
        return new NumberValue(text);
    }

    private static void readWord(JsonStringReader reader, String rest) {
        for (int i = 0; i < rest.length(); i++) {
            // A short or wrong word throws here, as in "trux". Text ending early, as in "tru",
            // throws StringIndexOutOfBoundsException, which parse reports as an unexpected end.
            if (reader.read() != rest.charAt(i)) {
                throw error("unexpected literal in JSON text");
            }
        }
    }

    private static JsonException error(String message) {
        JsonException ex = new JsonException();
        ex.setMessage(message);
        return ex.finishInit();
    }
}
