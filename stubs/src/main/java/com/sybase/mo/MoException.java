// Replacement of the messaging client (stubs/): the checked error of a remote call, with the
// error code the callers read.
package com.sybase.mo;

public class MoException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public MoException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "MoException " + errorCode + ": " + getMessage();
    }
}
