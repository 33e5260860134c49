/*
 * Drives MBOMessageListener with hand-built messages and a Recorder handler, to show how a
 * message's method header picks the handler call. Replies go to the accepted or rejected replay
 * and search callbacks. An import goes either to importHandler as a parsed array or to
 * streamImportHandler as a parser, depending on the profile's "streaming" property. The database
 * delegate is an anonymous subclass whose shown override returns a profile holding that property.
 */
package com.sybase.sup.client.mbs;

import static org.junit.Assert.assertEquals;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.mo.MessagingClientMoObject;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.IMessageHandler;
import com.sybase.sup.client.persistence.MbsDatabaseDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MBOMessageListenerTest {

    /** Records each call as "method:request header id:content". */
    static class Recorder implements IMessageHandler {
        /**
         * The import test shares one Recorder between two listeners, so the order of entries is
         * the order of the calls.
         */
        final List<String> calls = new ArrayList<String>();

        public void streamImportHandler(JsonStreamParser reader) {
            reader.nextState(); // first object of the array
            // _state is read directly; its value after one nextState is what the import test
            // compares against 3.
            calls.add("stream:" + reader._state);
        }

        public void importHandler(JsonArray entityObjects) {
            calls.add("import:" + entityObjects);
        }

        public void replayAccepted(JsonObject request, JsonObject response) {
            calls.add("replayAccepted:" + request.getString("id") + ":" + response);
        }

        public void replayRejected(JsonObject request, JsonObject response) {
            calls.add("replayRejected:" + request.getString("id") + ":" + response);
        }

        public void searchAccepted(JsonObject request, JsonObject response) {
            calls.add("searchAccepted:" + request.getString("id") + ":" + response);
        }

        public void searchRejected(JsonObject request, JsonObject response) {
            calls.add("searchRejected:" + request.getString("id") + ":" + response);
        }
    }

    private static JsonMessage message(String method, Object content) {
        JsonMessage message = new JsonMessage();
        message.getHeaders().setString("method", method);
        // Every message carries id 7. The expected strings show 7 as the request id, so handlers
        // receive the message headers as their request object.
        message.getHeaders().setString("id", "7");
        message.setContent(content);
        return message;
    }

    /** An import as the SupHandler passes it: the raw data under "#". */
    private static JsonObject rawImport(String json) {
        MessagingClientMoObject call = new MessagingClientMoObject();
        // The JSON text is wrapped as binary parameter data, type 6 as it stands, and the listener
        // is expected to read the array back from it.
        call.createParam("Data", 6, false, json.getBytes());
        JsonObject content = new JsonObject();
        content.put("#", call.getParam("Data").getBinary());
        return content;
    }

    private static MbsDatabaseDelegate database(final String streaming) {
        final ConnectionProfile profile = new ConnectionProfile();
        // The value is stored as given. The import test passes "false" and "TRUE" and expects
        // streaming for "TRUE", so the check ignores case.
        profile.setProperty("streaming", streaming);
        return new MbsDatabaseDelegate() {
            @Override
            public ConnectionProfile getConnectionProfile() {
                return profile;
            }
        };
    }

    @Test
    public void repliesGoToTheHandlerMethodTheirMethodNames() {
        Recorder handler = new Recorder();
        MBOMessageListener listener = new MBOMessageListener(database("false"), handler);
        JsonObject reply = new JsonObject();
        reply.put("searchId", 3);
        // "replay" comes last and adds no entry: the expected list holds only four calls.
        for (String method : new String[] { "replayResult", "replayFailed", "searchResult", "searchFailed", "replay" }) {
            listener.onMessage(message(method, reply));
        }
        // The response each callback gets is the message content unchanged, printed as
        // {"searchId":3}.
        assertEquals("[replayAccepted:7:{\"searchId\":3}, replayRejected:7:{\"searchId\":3}, "
                + "searchAccepted:7:{\"searchId\":3}, searchRejected:7:{\"searchId\":3}]", handler.calls.toString());
    }

    @Test
    public void importIsParsedOrStreamedAsTheProfileSays() {
        Recorder handler = new Recorder();
        // Same handler for both: with streaming off the array arrives parsed, and with it on the
        // handler gets a parser instead.
        new MBOMessageListener(database("false"), handler).onMessage(message("import", rawImport("[{\"a\":1}]")));
        new MBOMessageListener(database("TRUE"), handler).onMessage(message("import", rawImport("[{\"a\":1}]")));
        // 3: the parser stands at the start of the first object
        assertEquals("[import:[{\"a\":1}], stream:3]", handler.calls.toString());
    }
}
