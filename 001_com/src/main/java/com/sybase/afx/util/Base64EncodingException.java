package com.sybase.afx.util;

import com.sybase.afx.ApplicationException;

/**
 * An exception thrown when base64 encoding or decoding fails
 */
public class Base64EncodingException extends ApplicationException {
  /**
   * Finish initialization
   * 
   * @return this exception
   */
  public Object finishInit() {
    // Returns this exception so it can be chained after construction.
    return this;
  }
}
