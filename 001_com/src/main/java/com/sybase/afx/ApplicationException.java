package com.sybase.afx;

/**
 * Unchecked base of the errors that the runtime's own JSON and encoding code raises.
 */
public class ApplicationException extends RuntimeException {

    /**
     * No message or cause; subclasses such as JsonException supply the message.
     */
    public ApplicationException() {
        super();
    }
}
