package com.sybase.sup.client.mbs;

import com.sybase.mo.MoException;
import com.sybase.mo.MoParamList;
import com.sybase.mo.MocaAsyncResponse;

/**
 * Async response for SUP messages. Only for async messages.
 */
class SupMocaAsyncResponse extends MocaAsyncResponse {

    private SupHandler _supHandler;
    /**
     * The current retry delay is shared by all async responses; a success resets it to zero.
     */
    int _delayTime;  
    /**
     * Creates a new instance of this class.
     * 
     * @param supHandler
     *  
     */
    SupMocaAsyncResponse(SupHandler supHandler) {
        super(SupHandler.SUP_CLIENT_ASYNC_RESPONSE);
        _supHandler = supHandler;
        _delayTime = 0;
    }

    @Override
    public void response(int requestId, MoException oEx, String sName, MoParamList oParams) {
        if( null != oEx ) {
            _supHandler.logText("SupMocaAsyncResponse: response exception: method:" + sName +
            		" Exception:" + oEx.getMessage(), 1); //$NON-NLS-1$
            // back off after an error, doubling the delay up to the maximum
            if (_delayTime == 0 ) {
               // The delay starts at 5, then doubles to 10, 20 and onward, and is capped at
               // MAX_SUP_RETRY_DELAY (1800): 5·2^9 = 2560 is clamped to 1800.
               _delayTime = 5;
            } else {
                _delayTime = _delayTime * 2 ;
            }
            if (_delayTime > SupHandler.MAX_SUP_RETRY_DELAY  ) {
                _delayTime = SupHandler.MAX_SUP_RETRY_DELAY;
            } 
            setRetryRequestDelay(_delayTime);
        } else {
            _supHandler.logText("SupMocaAsyncResponse: response for method:" + sName, 
            		4); //$NON-NLS-1$
            _delayTime = 0;
        }
    }
}
