package com.sybase.afx;

/**
 * Thrown by an operation that a class declares but does not support.
 */
public class AbstractOperationException extends RuntimeException {

    /**
     * The message is fixed and no cause is kept.
     */
    public AbstractOperationException() {
        super("operation not supported");
    }
}
