package com.sybase.afx.util;

/**
 * The platform cannot make an encryption key of the size asked for.
 */
public class DataEncryptionException extends Exception {

    public DataEncryptionException(Throwable cause) {
        // The message is taken from the cause.
        super(cause);
    }
}
