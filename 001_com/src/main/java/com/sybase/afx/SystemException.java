package com.sybase.afx;

/**
 * Unchecked error for a failure of the platform under the runtime, such as a missing charset or an
 * unregistered context.
 */
public class SystemException extends RuntimeException {

    /**
     * The platform error is kept as the cause.
     */
    public SystemException(Throwable cause) {
        super(cause);
    }

    /**
     * For a failure that has no exception of its own to wrap.
     */
    public SystemException(String message) {
        super(message);
    }
}
