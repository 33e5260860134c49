package com.sybase.mobile;

import com.sybase.mobile.framework.ExceptionMessageService;
import com.sybase.mobile.framework.ServiceRegistry;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * RuntimeExceptions returned by the Client Framework are error-coded
 * BaseException subclasses. All error-coded BaseException subclasses share the following
 * properties:
 * 
 * <br> o errorCode, an int.
 * <br> o errorMessage, a String
 *  
 */
public class BaseException extends RuntimeException
{
  private int errorCode;
  /**
   * When set, getMessage treats the message text as a MessageFormat pattern and fills it with
   * these arguments.
   */
  private Object[] arguments;
    
  /**
   * <p>
   * Internal ONLY.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   */
  public BaseException(int errorCode)
  {
    super();
    this.errorCode = errorCode;
  }

  /**
   * <p>
   * Internal ONLY.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   */
  public BaseException(int errorCode, String msg)
  {
    super(msg);
    this.errorCode = errorCode;
  }
  
  /**
   * <p>
   * Internal ONLY.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   * @param arguments <p>
   * Internal ONLY.
   */
  public BaseException(int errorCode, String msg, Object[] arguments)
  {
    super(msg);
    this.errorCode = errorCode;
    this.arguments = arguments;
  }

  /**
   * <p>
   * Internal ONLY.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   * @param ex <p>
   * Internal ONLY.
   */
  public BaseException(int errorCode, String msg, Throwable ex)
  {
    super(msg, ex);
    this.errorCode = errorCode;
  }
  
  /**
   * <p>
   * Internal ONLY.
   * 
   * @param errorCode <p>
   * Internal ONLY.
   * @param msg <p>
   * Internal ONLY.
   * @param arguments <p>
   * Internal ONLY.
   * @param ex <p>
   * Internal ONLY.
   */
  public BaseException(int errorCode, String msg, Object[] arguments, Throwable ex)
  {
    super(msg, ex);
    this.errorCode = errorCode;
    this.arguments = arguments;
  }
  
  /**
   * <p>
   * Get the message text for this exception. The message is looked up by errorCode in the registered
   * ExceptionMessageService, then in the default ExceptionMessageServiceImpl; otherwise the message given
   * to the constructor or the message of the cause is used. If arguments are set, they are formatted into
   * the message.
   */
  public String getMessage()
  {
    String msg = null;
    
    // Try to get exception message from ExceptionMessageService from ServiceRegistry.
    ExceptionMessageService service = ServiceRegistry.getInstance().getExceptionMessageService();
    // The default bundle is consulted only when a registered service exists and returns null or
    // throws; with no service registered, the constructor message is used directly.
    if (service != null) {
      try {
        msg = service.getMessage(errorCode);
      } catch (Exception e) {
        // Ignore.
      }
      
      if (msg == null) {
        // Try the default ExceptionMessageService implementation.
        ExceptionMessageServiceImpl defaultService = ExceptionMessageServiceImpl.getInstance();
        try {
          msg = defaultService.getMessage(errorCode);
        } catch (Exception e) {
          // Ignore.
        }
      }
    }
    
    // If no message, use the default message including parent problem message if there is one.
    if (msg == null) {
      // If no constructor message was given, the cause's message is used.
      msg = super.getMessage();
      if (msg == null) { 
        Throwable ex = getCause();
        if (ex != null) {
          msg = ex.getMessage();
        }
      }
    }

    // Apply the arguments as a pattern for msg if necessary.
    if (arguments == null || msg == null) {
      return msg;
    }
    
    // Escapes ' with ''.
    String pattern = msg.replace("'", "''");
    MessageFormat formatter = new MessageFormat(pattern);
    return formatter.format(arguments);
  }
  
  /**
   * <p>
   * For message internationalization. Return localized message for
   * this exception, if one can be found. This is determined by searching for message text using localeName, which must be
   * a standard locale name (a lower-case ISO language code, and optionally, an upper-case 2-character ISO country code).
   * Arguments, if set, are formatted into the message using the locale.
   *
   * @param localeName the name of the locale to use
   */
  public String getLocalizedMessage(String localeName)
  {
    String msg = null;
    
    // Try to get exception message for the specified locale name from ExceptionMessageService from ServiceRegistry.
    ExceptionMessageService service = ServiceRegistry.getInstance().getExceptionMessageService();
    if (service != null) {
      try {
        msg = service.getMessage(errorCode, localeName);
      } catch (Exception e) {
        // Use default message.
      }
    }
    if (msg == null) {
      // Fall back on the default message.
      msg = getMessage();
    }

    // If there are no arguments, do not format.
    if (arguments == null || msg == null) {
      return msg;
    }
    
    // Arguments need to be formatted with a message template.
    Locale locale = new Locale(localeName);
    
    // Escapes ' with ''.
    String pattern = msg.replace("'", "''");
    MessageFormat formatter = new MessageFormat(pattern, locale);
    return formatter.format(arguments);
  }

  /**
   * <p>
   * Get the errorCode identifying this exception.
   */
  public int getErrorCode()
  {
    return errorCode;
  }
  
  /**
   * <p>
   * Set the errorCode identifying this exception.
   */
  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }
}
