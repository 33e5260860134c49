package com.sybase.mobile;

import com.sybase.mobile.framework.ExceptionMessageService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Default implementation of ExceptionMessageService. Looks up messages in the SUPErrorMessage resource bundle.
 * 
 */
public class ExceptionMessageServiceImpl implements ExceptionMessageService
{
  private static ExceptionMessageServiceImpl instance = new ExceptionMessageServiceImpl();
  
  /**
   * <p>
   * Get default instance of ExceptionMessageServiceImpl.
   */
  public static ExceptionMessageServiceImpl getInstance()
  {
    return instance;
  }
  
  /**
   * <p>
   * Get the message for the specified error code defined.
   * 
   * @param errorCode <p>
   * The error code for the message.
   * 
   * @return The message for the default locale.
   */
  public String getMessage(int errorCode)
  {
    String msg = null;
    // The bundle is looked up on every call. A missing bundle or key throws
    // MissingResourceException; BaseException catches this and falls back to another message.
    ResourceBundle resourceBundle = ResourceBundle.getBundle("SUPErrorMessage");
    // The resource key is "E" followed by the code; for example, code 14827 gives "E14827".
    String resourceName = "E" + errorCode;
    msg = resourceBundle.getString(resourceName);
    return msg;
  }
  
  /**
   * <p>
   * Get the message for the specified error code defined and a locale name.
   * 
   * @param errorCode <p>
   * The error code for the message.
   * @param localeName <p>
   * For message internationalization: the name of the locale to use for localization.
   * 
   * @return The message of localized.
   */
  public String getMessage(int errorCode, String localeName)
  {
    String msg = null;
    // localeName is used as a language code only; a null value throws NullPointerException.
    Locale locale = new Locale(localeName);
    ResourceBundle resourceBundle = ResourceBundle.getBundle("SUPErrorMessage", locale);
    String resourceName = "E" + errorCode;
    msg = resourceBundle.getString(resourceName);
    return msg;
  }

}
