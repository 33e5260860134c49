/*
 * Takes server calls addressed to the SUP client object and routes them by method name into
 * SupHandler. A Message call pulls out its Header string and Data binary and hands both to
 * handleAsyncMethodCallFromServer, which picks the queue connection from the header. A PutSecFile
 * call gathers four named parameters and, if all are present, passes them to handleSecFileData,
 * which writes one chunk of a security file. Any other method name is only logged.
 */
package com.sybase.sup.client.mbs;

import com.sybase.mo.MoBinary;
import com.sybase.mo.MoParam;
import com.sybase.mo.MoParamList;
import com.sybase.mo.MocaObject;

/**
 * A SUP specific Moca object.
 */
class SupMocaObject extends MocaObject {

    /**
     * The same SupHandler that builds this object in its initialize method and registers it with
     * MessagingClientLib.
     */
    private SupHandler _supHandler;

    /**
     * Creates a new instance of this class.
     * 
     * @param handler
     *  
     */
    public SupMocaObject(SupHandler handler) {
        // The name SUP passed here matches SupHandler.SUP_CLIENT_OBJ, which SupHandler uses as the
        // client object name.
        super(SupHandler.SUP_CLIENT_OBJ);
        _supHandler = handler;
    }

    @Override
    /**
     * Handles a method call from the server and passes messages to the SupHandler.
     */
    public void run(String strMethodName, MoParamList oParams) throws Exception {
        // Method names are compared exactly, so a name that differs only in case falls through to
        // the unknown-method branch.
        if (SupHandler.SUP_CLIENT_METHOD_MESSAGE.equals(strMethodName)) {
            _supHandler.logText("SupMocaObject: Message from server received", 4); //$NON-NLS-1$
            // If the Header parameter is absent, the empty string is what
            // handleAsyncMethodCallFromServer receives and parses.
            String strHeader = ""; //$NON-NLS-1$
            
            MoParam oParam = oParams.getParamByName(SupHandler.SUP_ARG_HEADER);
            if( null != oParam ) {
                strHeader = oParam.getString();
            }
            
            oParam = oParams.getParamByName(SupHandler.SUP_ARG_DATA);
            if( null != oParam ) {
                // A null binary is logged at level 1 and the call is dropped; exceptions thrown by
                // the handler propagate out of run.
                MoBinary oData = oParam.getBinary();
                if( null != oData ) {
                	_supHandler.handleAsyncMethodCallFromServer(strHeader, oData );
                } else {
                    _supHandler.logText("SupMocaObject: Error receiving call from server. Invalid binary data",  //$NON-NLS-1$
                    		1); //$NON-NLS-1$
                }
            } else {
                _supHandler.logText("SupMocaObject: Error receiving call from server. Invalid data parameter",  //$NON-NLS-1$
                		1); //$NON-NLS-1$
            }
        }
        // PutSecFile - file receiving operation 

        else if (SupHandler.SUP_CLIENT_METHOD_PUTSECFILE.equals(strMethodName)) {
            _supHandler.logText("SupMocaObject: PutSecFile from server received", 4); //$NON-NLS-1$
            _supHandler.logText("SupMocaObject: Ignore PutSecFile from server, because UltraliteJ does not support using them on Android.",  //$NON-NLS-1$
            		4); //$NON-NLS-1$
            String fileType = ""; //$NON-NLS-1$
            int fileOffset = 0;     
            int fileSize = 0;
            MoBinary fileData = null;
            
            // Each missing parameter is logged on its own, so one call can log up to four errors;
            // the handler runs only when all four were found.
            boolean paramsValid = true;
            MoParam oParam = oParams.getParamByName(SupHandler.SUP_ARG_FILE_TYPE);
            if (oParam == null) {
                paramsValid = false;           
                _supHandler.logText("SupMocaObject: Error in PutSecFile. FileType param is missing", 1); //$NON-NLS-1$
            } else {
                fileType = oParam.getString();
            }
            oParam = oParams.getParamByName(SupHandler.SUP_ARG_FILE_OFFSET);
            if (oParam == null) {
                paramsValid = false;           
                _supHandler.logText("SupMocaObject: Error in PutSecFile. FileOffset param is missing", 1); //$NON-NLS-1$
            } else {
                // In handleSecFileData an offset of 0 overwrites the file and a larger offset
                // appends; for size 2048, a 1024-byte chunk at offset 1024 completes the file and
                // triggers the change notification.
                fileOffset = oParam.getInt();
            }
            oParam = oParams.getParamByName(SupHandler.SUP_ARG_FILE_SIZE);
            if (oParam == null) {
                paramsValid = false;           
                _supHandler.logText("SupMocaObject: Error in PutSecFile. FileSize param is missing", 1); //$NON-NLS-1$
            } else {
                fileSize = oParam.getInt();
            }
            oParam = oParams.getParamByName(SupHandler.SUP_ARG_FILE_DATA);
            if (oParam == null) {
                paramsValid = false;           
                _supHandler.logText("SupMocaObject: Error in PutDBFile. FileData param is missing", 1); //$NON-NLS-1$
            } else {
                fileData = oParam.getBinary();
            }
 
            if (paramsValid) {
                _supHandler.handleSecFileData(fileType, fileOffset, fileSize, fileData);
            }
        } else {
            // Unknown methods raise nothing, so the caller sees the call as handled.
            _supHandler.logText("SupMocaObject: Unknown method name received by SupHandler: " + strMethodName,  //$NON-NLS-1$
            		1); //$NON-NLS-1$
        }
    }
}
