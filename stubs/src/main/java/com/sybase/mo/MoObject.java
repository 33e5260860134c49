// Replacement of the messaging client (stubs/): calls a method of a server object with the
// parameters created on it. A synchronous call waits for the reply and writes its output values
// back into the same parameters; an asynchronous one (command 135) returns at once and its reply
// goes to the MocaAsyncResponse named in the options.
package com.sybase.mo;

import java.io.DataInputStream;
import java.io.IOException;

public class MoObject {
    protected MoParamList m_oParamList = new MoParamList();

    public MoObject(String name) {
    }

    public void clearParams() {
        m_oParamList = new MoParamList();
    }

    public void createParam(String name, int type, boolean isOut, Object value) {
        m_oParamList.params.add(new MoParam(name, type, isOut, value));
    }

    public MoParam getParam(String name) {
        return m_oParamList.getParamByName(name);
    }

    public void execute(MoRequestOptions options, String object, String method) throws MoException {
        MessagingClientLib mcl = MessagingClientLib.getInstance();
        // the request is encoded now, streams included, so the parameters may change afterwards
        byte[] request = mcl.encodeCall(options, object, method, m_oParamList);
        if (options.command == 135) {
            mcl.sendAsync(request, options.asyncObjectName, object + "." + method, method);
            return;
        }
        DataInputStream reply = mcl.call(request, object + "." + method, options.clientTimeout);
        try {
            options.command = reply.readInt();
            for (MoParam output : MoWire.readParams(reply, false).params) {
                MoParam param = m_oParamList.getParamByName(output.name);
                if (param == null) {
                    m_oParamList.params.add(output);
                } else {
                    param.type = output.type;
                    param.value = output.value;
                }
            }
        } catch (IOException e) {
            throw new MoException(MessagingClientLib.COMMUNICATION_STREAM_READ_FAILURE, "bad reply: " + e);
        }
    }

    /** Drops the parameters; the object stays usable. */
    public void dispose() {
        clearParams();
    }
}
