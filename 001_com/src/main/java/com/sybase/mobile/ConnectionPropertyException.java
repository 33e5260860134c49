package com.sybase.mobile;

/**
 *       An exception thrown if a configuration property is invalid.
 * 
 */
public class ConnectionPropertyException extends ApplicationRuntimeException
{
  public ConnectionPropertyException(int errorCode, String msg)
  {
    super(errorCode, msg);
  }
  
  /**
   * @unsupported
   */  
  public ConnectionPropertyException(int errorCode, Exception ex)
  {
    // ex must not be null, because its message is read first.
    super(errorCode, ex.getMessage(), ex);
  }
  
  /**
   * @unsupported
   */  
  public ConnectionPropertyException(int errorCode, String msg, Exception ex)
  {
    super(errorCode, msg, ex);
  }
}
