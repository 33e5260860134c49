/*
 * Routes each server message to the entity's IMessageHandler. An import becomes either a JSON
 * array of rows or a stream. Each of the four reply methods hands over its headers and its
 * JsonObject content. The DatabaseDelegate is consulted only to choose between streaming and
 * whole-text import. Any other method is logged at debug level and dropped, with no handler call.
 */
package com.sybase.sup.client.mbs;

import android.util.Log;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.json.JsonStreamInputStream;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.afx.util.StringUtil;
import com.sybase.mo.MoBinary;
import com.sybase.mo.MoException;
import com.sybase.persistence.PersistenceException;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.DatabaseDelegateHelper;
import com.sybase.sup.client.persistence.IMessageHandler;
import com.sybase.sup.client.persistence.MoBinaryInputStream;

/**
 * Hands the server's messages for one entity to its IMessageHandler, by the header "method": an
 * import, and the replies ("Result" accepted, "Failed" rejected) to its replay and search
 * requests.
 */
public class MBOMessageListener implements MessageListener {

    /**
     * Read only for imports that carry binary data, to ask whether streaming import is supported.
     */
    private DatabaseDelegate _delegate;

    private IMessageHandler _handler;

    public MBOMessageListener(DatabaseDelegate delegate, IMessageHandler handler) {
        _delegate = delegate;
        _handler = handler;
    }

    @Override
    public void onMessage(JsonMessage message) {
        JsonObject headers = message.getHeaders();
        String method = headers.getString("method");
        Object content = message.getContent();
        if ("import".equals(method)) {
            // The SupHandler passes an import's raw data under "#", to be streamed or parsed here.
            Object raw = content instanceof JsonObject ? ((JsonObject) content).get("#") : null;
            // Without a MoBinary under "#", the content itself is taken as the rows and cast to
            // JsonArray.
            if (!(raw instanceof MoBinary)) {
                _handler.importHandler((JsonArray) content);
            } else if (DatabaseDelegateHelper.isStreamingImportSupport(_delegate)) {
                // The binary is wrapped as an input stream and handed to a stream parser instead
                // of being decoded into one string here.
                _handler.streamImportHandler(JsonStreamParser.parserFromInputStream(
                        new JsonStreamInputStream(new MoBinaryInputStream((MoBinary) raw))));
            } else {
                // Without streaming, the bytes are decoded as UTF-8 and parsed whole. A
                // MoException raised here is rethrown as PersistenceException 21012.
                try {
                    _handler.importHandler((JsonArray) JsonReader.parse(StringUtil.fromUTF8(((MoBinary) raw).getBytes())));
                } catch (MoException e) {
                    throw new PersistenceException(21012, e);
                }
            }
        } else if ("replayResult".equals(method)) {
            _handler.replayAccepted(headers, (JsonObject) content);
        } else if ("replayFailed".equals(method)) {
            _handler.replayRejected(headers, (JsonObject) content);
        } else if ("searchResult".equals(method)) {
            _handler.searchAccepted(headers, (JsonObject) content);
        } else if ("searchFailed".equals(method)) {
            _handler.searchRejected(headers, (JsonObject) content);
        } else {
            Log.d("MBOMessageListener", "ignore message: " + headers.toString());
        }
    }
}
