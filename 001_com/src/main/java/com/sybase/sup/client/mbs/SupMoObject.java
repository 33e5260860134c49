package com.sybase.sup.client.mbs;

import com.sybase.mo.MoException;
import com.sybase.mo.MoObject;
import com.sybase.mo.MoRequestOptions;
import com.sybase.sup.client.persistence.EntityInputStream;

/**
 * A Sybase Unwired Platform specific class extending the MoObject. It is used for sending messages to the server.
 */
class SupMoObject extends MoObject {

    private SupHandler _supHandler;

    /**
     * Creates a new instance of this class.
     * 
     * @param supHandler
     *  
     */
    SupMoObject(SupHandler supHandler) {
        // The null passed to the superclass means this object is not registered under a name; it
        // is used only to send requests.
        super(null);
        _supHandler = supHandler;
    }

    /**
     * Sends a message with stream data asynchronously.
     * 
     * @param headers
     *  
     * @param entityInputStream
     *  
     * @throws MoException 
     */
    
    synchronized void sendMessageToServer(final String  headers, EntityInputStream entityInputStream) throws MoException {
        _supHandler.logText("SupMoObject: SendMessageToServer", 4); //$NON-NLS-1$

        // configure the call options
        MoRequestOptions requestOpt = new MoRequestOptions();

        _supHandler.logText("SupMoObject: SendMessageToServer asynchronous calling.",  //$NON-NLS-1$
        		4); //$NON-NLS-1$
        // enable async call
        requestOpt.setCommand(135);
        requestOpt.setAsyncObjectName(SupHandler.SUP_CLIENT_ASYNC_RESPONSE);
        
        // clear the parameters
        clearParams();
        // create the parameters
        createParam( SupHandler.SUP_ARG_HEADER, 0, false, headers );
        // Type 25 carries the stream form, while the byte-array overload uses type 6. The header
        // is always type 0.
        createParam( SupHandler.SUP_ARG_DATA, 25, false, entityInputStream);

        _supHandler.logText("SupMoObject: Sending message to server", 4); //$NON-NLS-1$

        // send the request
        execute(requestOpt, SupHandler.SUP_SERVER_OBJ, SupHandler.SUP_SERVER_METHOD);
    }

    /**
     * Message with data as byte array.
     * 
     * @param strHeader header
     * @param oData data
     *  
     * @throws MoException
     */
    
    synchronized void sendMessageToServer(final  String  strHeader, byte[] oData) throws MoException {
        sendMessageToServer( strHeader , oData, true ); // default is an asychronous call
    }
    /**
     * Message with data as byte array. A synchronous call uses the ping timeout on the client side.
     * 
     * @param strHeader header
     * @param oData data
     * @param async whether the call is asynchronous
     *
     */   
    synchronized void sendMessageToServer(final String strHeader, byte[] oData, boolean async ) throws MoException {
        _supHandler.logText("SupMoObject: SendMessageToServer", 4); //$NON-NLS-1$

        // configure the call options
        MoRequestOptions requestOpt = new MoRequestOptions();

        if ( async ) {
            _supHandler.logText("SupMoObject: SendMessageToServer asynchronous calling.",  //$NON-NLS-1$
            		4); //$NON-NLS-1$
            // enable async call
            requestOpt.setCommand(135);
            requestOpt.setAsyncObjectName(SupHandler.SUP_CLIENT_ASYNC_RESPONSE);
        } else {
            _supHandler.logText("SupMoObject: SendMessageToServer synchronous calling.",  //$NON-NLS-1$
            		4); //$NON-NLS-1$
            // A synchronous call has no async response object, so the client-side timeout of 60 is
            // the only limit on how long the call blocks.
            requestOpt.setClientTimeout( SupHandler.PING_TIMEOUT_DEFAULT );
        }
        // clear the parameters
        clearParams();
        // create the parameters
        createParam( SupHandler.SUP_ARG_HEADER, 0, false, strHeader );
        createParam( SupHandler.SUP_ARG_DATA, 6, false, oData );

        _supHandler.logText("SupMoObject: Sending message to server", 4); //$NON-NLS-1$

        // send the request
        execute(requestOpt, SupHandler.SUP_SERVER_OBJ, SupHandler.SUP_SERVER_METHOD);
    }
}
