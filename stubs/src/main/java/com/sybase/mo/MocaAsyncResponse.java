// Replacement of the messaging client (stubs/): receives the replies of asynchronous calls whose
// options name it. A retry delay set during response() makes the client send the call again after
// that many seconds.
package com.sybase.mo;

public abstract class MocaAsyncResponse {
    final String name;
    int retryDelay;

    public MocaAsyncResponse(String name) {
        this.name = name;
    }

    public abstract void response(int requestId, MoException exception, String method, MoParamList params);

    public void setRetryRequestDelay(int seconds) {
        retryDelay = seconds;
    }
}
