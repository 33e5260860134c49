// Replacement of the messaging client (stubs/): the checked error of the client library itself,
// with the error code the application reports.
package com.sybase.mo;

public class MessagingClientException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public MessagingClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "MessagingClientException " + errorCode + ": " + getMessage();
    }
}
