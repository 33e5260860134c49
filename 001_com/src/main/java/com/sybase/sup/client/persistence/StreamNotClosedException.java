package com.sybase.sup.client.persistence;

import com.sybase.persistence.PersistenceException;

/**
 * This exception is thrown when an operation on a Stream is attempted without first closing the current stream. 
 */
@Deprecated
public class StreamNotClosedException extends PersistenceException {
  private static final long serialVersionUID = 8767028242981986886L;
  public static final int STREAM_NOT_CLOSED = 22900;

  /**
   * Uses the fixed code STREAM_NOT_CLOSED, 22900, with a standard message.
   */
  public StreamNotClosedException() {
    super(STREAM_NOT_CLOSED,"Stream must be closed first");
  }

  /**
   * Creates a {@link PersistenceException} with the specified error code.
   * 
   * @param errorCode a custom error code
   */
  public StreamNotClosedException(int errorCode) {
    super(errorCode);
  }

  /**
   * Creates a {@link PersistenceException} with a custom error code and a custom error message.
   * 
   * @param errorCode a custom error code
   * @param msg a String describing the exception.
   */
  public StreamNotClosedException(int errorCode, String msg) {
    super(errorCode, msg);
  }
}
