package com.sybase.mobile;

/**
 * <p>
 * Exception that is thrown if data exchange with Remote Control Server timed out.
 * 
 */
public class ApplicationTimeoutException extends BaseException
{
  /**
   * <p>
   * Constructor with errorCode and errorMessage.
   *
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   */  
  public ApplicationTimeoutException(int errorCode, String msg)
  {
    super(errorCode, msg);
  }

  /**
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   * @param arguments <p>
   * Internal ONLY.
   */
  public ApplicationTimeoutException(int errorCode, String msg, Object[] arguments)
  {
    super(errorCode, msg, arguments);
  }
  
  /**
   * <p>
   * Constructor with errorCode and an instance of Exception.
   *
   * @param errorCode <p>
   * Internal ONLY.
   * @param ex <p>
   * Internal ONLY.
   */  
  public ApplicationTimeoutException(int errorCode, Exception ex)
  {
    // ex must not be null, because its message is read before the superclass constructor runs.
    super(errorCode, ex.getMessage(), ex);
  }
  
  /**
   * <p>
   * Constructor with errorCode, errorMessage, and an instance of Exception.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   * @param ex <p>
   * Internal ONLY.
   */  
  public ApplicationTimeoutException(int errorCode, String msg, Exception ex)
  {
    super(errorCode, msg, ex);
  }
}
