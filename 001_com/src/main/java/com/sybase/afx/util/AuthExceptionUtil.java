package com.sybase.afx.util;

import com.sybase.persistence.PersistenceException;

/**
 * Utils for the Auth Exception
 */
public abstract class AuthExceptionUtil {
  /**
   * Auth values reported by the sync. The name spelling "DISABED" is part of the public API.
   */
  public static final int PACKAGE_DISABED_CODE         = 3000;
  public static final int UPGRADE_NOT_FINISH_CODE      = 3001;
  public static final int PV_NOT_COMPATIBLE_CODE       = 3002;
  public static final int APP_PACKAGE_NOT_MATCH_CODE   = 3003;
  public static final int APP_CONN_NOT_MATCH_CODE      = 3004;
  public static final int APP_CONN_LOCKED              = 3005;
  public static final int FAILURE_CODE_TOKEN_VALIDATION_ERROR   = 3006;
  public static final int FAILURE_CODE_IMPERSONATION_ERROR      = 3007;

  public static final String PACKAGE_DISABLED_MSG         = "Package is disabled on server."; //$NON-NLS-1$
  public static final String UPGRADE_NOT_FINISH_MSG       = "The server upgrade is not finished."; //$NON-NLS-1$
  public static final String PV_NOT_COMPATIBLE_MSG        = "The client's protocol version is bigger than the server's protocol version"; //$NON-NLS-1$
  public static final String APP_PACKAGE_NOT_MATCH_MSG    = "The application doesn't match with the package"; //$NON-NLS-1$
  public static final String APP_CONN_NOT_MATCH_MSG       = "The application connection doesn't match with the application id"; //$NON-NLS-1$
  public static final String APP_CONN_LOCKED_MSG          = "The application connection is locked"; //$NON-NLS-1$
  public static final String FAILURE_CODE_TOKEN_VALIDATION_ERROR_MSG =
      "Authentication failed because the token validation failed"; //$NON-NLS-1$
  public static final String FAILURE_CODE_IMPERSONATION_ERROR_MSG =
      "Authentication failed because the username does not match the specified token/certificate"; //$NON-NLS-1$

  /**
   * Throws a PersistenceException with the matching error code and message when the auth value reports a known
   * authentication failure; other values are ignored.
   * 
   * This method should be used only after sync. 
   * 
   * @param authValue
   *          the auth value returned by the sync
   * @param syncEx
   *          the exception raised by the sync, used as the cause
   * @throws PersistenceException
   */
  public static void checkAuthValueAfterSync(int authValue, Exception syncEx) {
    // Unknown auth values leave exMsg null, so nothing is thrown. The 21150 default is never used,
    // because each known case sets its own code.
    String exMsg = null;
    int exErrorCode = 21150;
    switch (authValue) {
    case PACKAGE_DISABED_CODE:
      exMsg = PACKAGE_DISABLED_MSG;
      exErrorCode = 21151;
      break;
    case UPGRADE_NOT_FINISH_CODE:
      exMsg = UPGRADE_NOT_FINISH_MSG;
      exErrorCode = 21152;
      break;
    case PV_NOT_COMPATIBLE_CODE:
      exMsg = PV_NOT_COMPATIBLE_MSG;
      exErrorCode = 21153;
      break;
    case APP_PACKAGE_NOT_MATCH_CODE:
      exMsg = APP_PACKAGE_NOT_MATCH_MSG;
      exErrorCode = 21154;
      break;
    case APP_CONN_NOT_MATCH_CODE:
      exMsg = APP_CONN_NOT_MATCH_MSG;
      exErrorCode = 21155;
      break;
    case APP_CONN_LOCKED:
      exMsg = APP_CONN_LOCKED_MSG;
      exErrorCode = 21156;
      break;
    case FAILURE_CODE_TOKEN_VALIDATION_ERROR:
      exMsg = FAILURE_CODE_TOKEN_VALIDATION_ERROR_MSG;
      exErrorCode = 21157;
      break;
    case FAILURE_CODE_IMPERSONATION_ERROR:
      exMsg = FAILURE_CODE_IMPERSONATION_ERROR_MSG;
      exErrorCode = 21158;
      break;
    }
    if (exMsg != null) {
      throw new PersistenceException(exErrorCode, exMsg, syncEx);
    }
  }

}
