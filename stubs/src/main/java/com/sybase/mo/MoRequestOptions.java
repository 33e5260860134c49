// Replacement of the messaging client (stubs/): the options of one remote call. Command 135 makes
// the call asynchronous; after a synchronous call the command is the one of the reply (101 when
// the reply carries output values).
package com.sybase.mo;

public class MoRequestOptions {
    int command = 101;
    String asyncObjectName;
    int clientTimeout;
    boolean noAuthRequest;
    String supRequestId;

    public void setCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public void setAsyncObjectName(String name) {
        this.asyncObjectName = name;
    }

    /** Seconds to wait for the reply of a synchronous call; 0 means the default. */
    public void setClientTimeout(int seconds) {
        this.clientTimeout = seconds;
    }

    public void setNoAuthRequest(boolean noAuthRequest) {
        this.noAuthRequest = noAuthRequest;
    }

    public void setSupRequestId(String requestId) {
        this.supRequestId = requestId;
    }
}
