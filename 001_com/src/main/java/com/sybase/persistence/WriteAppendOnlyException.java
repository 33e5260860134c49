package com.sybase.persistence;

/**
 * Thrown when a big data value is written at a position other than the end of the data written so far.
 */
public class WriteAppendOnlyException extends PersistenceException {

    /**
     * Error code used when a write is attempted at a position other than the current end of data.
     */
    public static final int WRITE_APPEND_ONLY = 23600;
    
    /**
     * Constructor.
     * 
     * @param errorCode
     * @param msg
     */
    public WriteAppendOnlyException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    /**
     * Constructor.
     * 
     * @param errorCode
     * @param throwable
     */
    public WriteAppendOnlyException (int errorCode, Throwable throwable) {
        super(errorCode, throwable) ;
    }

    /**
     * Fixed serialization id for this exception class.
     */
    private static final long serialVersionUID = -8438674656519208799L;
    
}
