package com.sybase.sup.client.persistence;

import com.sybase.persistence.PersistenceException;

/**
 * This exception is thrown when an operation on a Stream is attempted without first opening the stream.
 */
@Deprecated
public class StreamNotOpenException extends PersistenceException {
  private static final long serialVersionUID = -1539404827296244228L;

  /**
   * Creates a {@link PersistenceException} with the specified error code.
   * 
   * @param errorCode a custom error code
   */
  public StreamNotOpenException(int errorCode) {
    // Passes the code through unchanged; this class defines no default code.
    super(errorCode);
  }

  /**
   * Creates a {@link PersistenceException} with a causal exception throwable.
   * 
   * @param errorCode a custom error code
   * @param t an exception throwable that caused this exception.
   */
  public StreamNotOpenException(int errorCode, Throwable t) {
    // Keeps the causing throwable attached for the caller to inspect.
    super(errorCode, t);
  }

  /**
   * Creates a {@link PersistenceException} with a custom error code and a custom error message.
   * 
   * @param errorCode a custom error code
   * @param msg a String describing the exception.
   */
  public StreamNotOpenException(int errorCode, String msg) {
    // Message and code come from the caller unchanged.
    super(errorCode, msg);
  }
}
