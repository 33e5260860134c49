package com.sybase.sup.client.persistence;

import com.sybase.persistence.PersistenceException;

/**
 * This exception is thrown when a write operation is attempted on a stream that was opened with the APPEND MODE flag.
 * Streams opened with the APPEND MODE flag are for reading and writing to the end of the stream only.
 */
@Deprecated
public class WriteAppendOnlyException extends PersistenceException {
  private static final long serialVersionUID = -2689919059786946690L;

  /**
   * Code and cause are passed through unchanged; no default code is defined here.
   */
  public WriteAppendOnlyException(int errorCode, Throwable t) {
    super(errorCode,t);
  }

  public WriteAppendOnlyException(int errorCode, String msg) {
    super(errorCode, msg);
  }
}
