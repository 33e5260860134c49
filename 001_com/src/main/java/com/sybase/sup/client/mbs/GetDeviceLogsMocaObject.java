package com.sybase.sup.client.mbs;

import com.sybase.mo.MoParamList;
import com.sybase.mo.MocaObject;

/**
 * The client object that the server calls to fetch the device logs.
 */
class GetDeviceLogsMocaObject extends MocaObject {

    private SupHandler _supHandler;

    GetDeviceLogsMocaObject(SupHandler handler) {
        // Registered under SUP_CLIENT_GETDEVICELOGS_OBJ, the object name the server's calls are
        // addressed to.
        super(SupHandler.SUP_CLIENT_GETDEVICELOGS_OBJ);
        _supHandler = handler;
    }

    /**
     * "Invoke" uploads the device logs; any other method is only logged.
     */
    @Override
    public void run(String strMethodName, MoParamList oParams) throws Exception {
        // The constant is compared on the left, so a null method name is logged as unknown instead
        // of throwing.
        if (SupHandler.SUP_CLIENT_METHOD_GETDEVICELOGS_INVOKE.equals(strMethodName)) {
            _supHandler.logText("GetDeviceLogsMocaObject: Invoke from server received", 4); //$NON-NLS-1$
            _supHandler.sendDeviceLogs();
        } else {
            _supHandler.logText("GetDeviceLogsMocaObject: Unknown method name received: " + strMethodName, //$NON-NLS-1$
                    1);
        }
    }
}
