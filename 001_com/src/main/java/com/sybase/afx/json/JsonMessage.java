package com.sybase.afx.json;

/**
 * A message to or from the server: a JSON object of headers and a content, which is either parsed
 * JSON or, until it is parsed, the raw content text.
 */
public class JsonMessage {

    /**
     * Starts as an empty object, so headers can be added without setHeaders.
     */
    private JsonObject __headers = new JsonObject();

    /**
     * Content and contentString are separate fields; setting one never changes the other.
     */
    private Object __content;

    private String __contentString;

    public JsonObject getHeaders() {
        return __headers;
    }

    public void setHeaders(JsonObject headers) {
        // Replaces the object; later getHeaders calls return this one.
        __headers = headers;
    }

    public Object getContent() {
        return __content;
    }

    public void setContent(Object content) {
        __content = content;
    }

    public String getContentString() {
        return __contentString;
    }

    public void setContentString(String contentString) {
        __contentString = contentString;
    }
}
