package com.sybase.persistence;

import com.sybase.mobile.BaseException;
import com.sybase.mobile.framework.ExceptionMessageService;
import com.sybase.mobile.framework.ServiceRegistry;

/**
 * A PersistenceException represents an exception raised when processing
 * persistence operations.
 * 
 * <pre>
 * A list of possible being thrown exceptions:
 * {@link ObjectNotFoundException}
 * </pre>
 */
public class PersistenceException extends BaseException {
	/**
	 * This value is both the base of the offsets below and an error code of its own; getMessage
	 * and getLocalizedMessage treat it specially and replace the message with the cause's message.
	 */
	public static final int EXCEPTION_CAUSE = 21012;

	/**
	 * Indicate the specified type is not supported.
	 */
	public static final int UNSUPPORTED_TYPE = EXCEPTION_CAUSE + 1;

	/**
	 * Indicate the specified sql is empty.
	 */
	public static final int EMPTY_SQL_STATEMENT = EXCEPTION_CAUSE + 2;

	/**
	 * <code>NO_BIG_FIELD_COLUMN_FOR_INDEX<code>
	 */
	public static final int NO_BIG_FIELD_COLUMN_FOR_INDEX = EXCEPTION_CAUSE + 3;

	/**
	 * Offsets need not be contiguous: after 45 the next offset is 64, then 77 jumps to 93, and 123
	 * jumps to 138; the numbers in those gaps are not assigned here.
	 */
	public static final int EMPTY_KEY_VALUE = EXCEPTION_CAUSE + 4;

	public static final int SETCONNECTION_NOT_IMPLEMENTED = EXCEPTION_CAUSE + 5;

	public static final int RELEASECONNECTION_NOT_IMPLEMENTED = EXCEPTION_CAUSE + 6;

	public static final int CUD_STATEMENT_NOT_SUPPORTED = EXCEPTION_CAUSE + 7;

	public static final int UPDATE_RECORD_NO_EXIST = EXCEPTION_CAUSE + 8;

	public static final int DELETE_RECORD_NO_EXIST = EXCEPTION_CAUSE + 9;

	public static final int ONLY_SUPPORT_SELECT_OPERATION = EXCEPTION_CAUSE + 10;

	public static final int UNSUPPORTED_LOGRECORD_ENTITY = EXCEPTION_CAUSE + 11;

	public static final int PROFILE_PROPERTY_NOT_DEFINED = EXCEPTION_CAUSE + 12;

	public static final int INVALID_PROFILE_PROPERTY_VALUE = EXCEPTION_CAUSE + 13;

	public static final int INIT_TRACE_FAILED = EXCEPTION_CAUSE + 14;

	/**
	 * <code>NO_SUCH_COLUMN<code>
	 */
	public static final int NO_SUCH_COLUMN = EXCEPTION_CAUSE + 15;
	public static final int NOT_SUPPORTED = EXCEPTION_CAUSE + 16;
	/**
	 * <code>INVALID_ROW_INDEX<code>
	 */
	public static final int INVALID_ROW_INDEX = EXCEPTION_CAUSE + 17;

	/**
	 * <code>INVALID_COLUMN_INDEX<code>
	 */
	public static final int INVALID_COLUMN_INDEX = EXCEPTION_CAUSE + 18;

	/**
	 * <code>UNEXPECTED_TYPECODE<code>
	 */
	public static final int UNEXPECTED_TYPECODE = EXCEPTION_CAUSE + 19;
	/**
	 * <code>UNSUPPORTED_PIMSTORE<code>
	 */
	public static final int UNSUPPORTED_PIMSTORE = EXCEPTION_CAUSE + 20;

	/**
	 * <code>MESSAGE_SENDING_ERROR<code>
	 */
	public static final int MESSAGE_SENDING_ERROR = EXCEPTION_CAUSE + 21;
	/**
	 * <code>REGISTRY_ACCESS_ERROR<code>
	 */
	public static final int REGISTRY_ACCESS_ERROR = EXCEPTION_CAUSE + 22;
	/**
	 * <code>OPERATION_NOT_SUPPORT<code>
	 */
	public static final int OPERATION_NOT_SUPPORT = EXCEPTION_CAUSE + 23;
	/**
	 * Indicate the there are no any data in SubmitIDGenerator.
	 */
	public static final int NO_DATA_IN_SUBMITIDGENERATOR = EXCEPTION_CAUSE + 24;

	/**
	 * Indicate there is no payload available.
	 */
	public static final int NO_PAYLOAD_AVAILABLE = EXCEPTION_CAUSE + 25;

	public static final int ATTRIBUTE_MUST_HAVE_ALIAS = EXCEPTION_CAUSE + 26;

	public static final int TRANSACTION_ALREADY_COMMITTED = EXCEPTION_CAUSE + 27;

	/**
	 * Indicates that the column name of the query must include alias, when join
	 * more tables table.
	 */
	public static final int COLUMN_MUST_INCLUDE_ALIAS = EXCEPTION_CAUSE + 28;

	public static final int INCOMPATIBLE_GENERATED_CODES = EXCEPTION_CAUSE + 29;

	/**
	 * <code>ENTITY_NOT_FOUND<code>
	 */
	public static final int ENTITY_NOT_FOUND = EXCEPTION_CAUSE + 30;

	/**
	 * <code>MULTIPLE_KEYS_NOT_SUPPORTED<code>
	 */
	public static final int MULTIPLE_KEYS_NOT_SUPPORTED = EXCEPTION_CAUSE + 31;

	/**
	 * <code>INVALID_JOIN_CONDITION<code>
	 */
	public static final int INVALID_JOIN_CONDITION = EXCEPTION_CAUSE + 32;

	/**
	 * <code>ALIAS_NOT_FOUND<code>
	 */
	public static final int ALIAS_NOT_FOUND = EXCEPTION_CAUSE + 33;

	/**
	 * <code>ALIAS_NOT_FOUND_IN_GROUPBY<code>
	 */
	public static final int ALIAS_NOT_FOUND_IN_GROUPBY = EXCEPTION_CAUSE + 34;

	/**
	 * <code>ALIAS_NOT_FOUND_IN_ORDERBY<code>
	 */
	public static final int ALIAS_NOT_FOUND_IN_ORDERBY = EXCEPTION_CAUSE + 35;

	/**
	 * <code>ENTITY_NOT_SAME<code>
	 */
	public static final int ENTITY_NOT_SAME = EXCEPTION_CAUSE + 36;

	/**
	 * <code>VALUE_MUST_BE_QUERY<code>
	 */
	public static final int VALUE_MUST_BE_QUERY = EXCEPTION_CAUSE + 37;

	/**
	 * <code>ALIAS_NOT_FOUND_IN_ATTRIBUTETEST<code>
	 */
	public static final int ALIAS_NOT_FOUND_IN_ATTRIBUTETEST = EXCEPTION_CAUSE + 38;

	/**
	 * <code>SUBQUERY_NOT_SUPPORTED<code>
	 */
	public static final int SUBQUERY_NOT_SUPPORTED = EXCEPTION_CAUSE + 39;

	/**
	 * <code>VALUE_MUST_BE_OBJECTLIST_OR_QUERY<code>
	 */
	public static final int VALUE_MUST_BE_OBJECTLIST_OR_QUERY = EXCEPTION_CAUSE + 40;

	/**
	 * <code>ATTRIBUTE_CANNOT_USED_IN_MAX_OR_MIN<code>
	 */
	public static final int ATTRIBUTE_CANNOT_USED_IN_MAX_OR_MIN = EXCEPTION_CAUSE + 41;

	/**
	 * <code>ATTRIBUTE_CANNOT_USED_IN_SUM_OR_AVG<code>
	 */
	public static final int ATTRIBUTE_CANNOT_USED_IN_SUM_OR_AVG = EXCEPTION_CAUSE + 42;

	/**
	 * <code>QUERY_SHOULD_HAVE_GROUP_BY_CLAUSE<code>
	 */
	public static final int QUERY_SHOULD_HAVE_GROUP_BY_CLAUSE = EXCEPTION_CAUSE + 43;

	/**
	 * Stream not open.
	 */
	public static final int STREAM_NOT_OPEN = EXCEPTION_CAUSE + 44;
	
	/**
	 * Stream has not been closed
	 */
	public static final int STREAM_NOT_CLOSED = EXCEPTION_CAUSE + 45;

	/**
	 * This code is 21012 + 64 = 21076; it is the first after the gap following STREAM_NOT_CLOSED
	 * at 21057.
	 */
	public static final int UNABLE_DETERMINE_DATA_TYPE = EXCEPTION_CAUSE + 64;

	public static final int MOBILE_OBJECT_HAS_NO_CASCADE_PARENT = EXCEPTION_CAUSE + 65;

	public static final int METHOD_NOT_ALLOWED = EXCEPTION_CAUSE + 66;

	public static final int NO_FOREIGN_KEY = EXCEPTION_CAUSE + 67;

	public static final int METHOD_CALLED_IN_PARENT_SIDE = EXCEPTION_CAUSE + 68;

	public static final int METHOD_CALLED_IN_CHILD_SIDE = EXCEPTION_CAUSE + 69;

	public static final int UPDATE_DELETED_MBO = EXCEPTION_CAUSE + 70;

	public static final int PACKAGE_SUBSCRIBED = EXCEPTION_CAUSE + 71;

	public static final int PACKAGE_UNSUBSCRIBED = EXCEPTION_CAUSE + 72;

	public static final int KEY_ATTRIBUTE_INCLUDED = EXCEPTION_CAUSE + 73;

	public static final int ENTITY_NO_KEY_ATTRIBUTE = EXCEPTION_CAUSE + 74;

	public static final int MBO_TYPE_NOT_SUPPORTED = EXCEPTION_CAUSE + 75;

	public static final int HAVE_NO_FOREIGN_KEY = EXCEPTION_CAUSE + 76;

	public static final int NO_CHILDREN_FOR_CASCADE_DELETE = EXCEPTION_CAUSE + 77;

	/**
	 * This code is 21012 + 93 = 21105; offsets 78 to 92 are unassigned.
	 */
	public static final int SUBSCRIPTION_MANAGER_FAILED = EXCEPTION_CAUSE + 93;

	public static final int USER_CONTEXT_MUST_BE_STRING = EXCEPTION_CAUSE + 94;

	public static final int MISSING_VALUES_IN_FINDER = EXCEPTION_CAUSE + 95;
	public static final int DOWNLOAD_CANNOT_PUT_INSIDE_JSON = EXCEPTION_CAUSE + 96;
	public static final int ONLY_FOR_SINGLE_KEY_ENTITY = EXCEPTION_CAUSE + 97;
	public static final int MULTIPLE_DOWNDLOAD_STATE = EXCEPTION_CAUSE + 98;
	
	public static final int UNDEFINDED_ATTRIBUTE_IN_PK = EXCEPTION_CAUSE + 99;
	public static final int MORE_THAN_ONE_LIST = EXCEPTION_CAUSE + 100;
	public static final int CANNOT_SKIP_TAKE_CLAUSE = EXCEPTION_CAUSE + 101;
	public static final int PREPARESTATEMENT_RETURN_NULL = EXCEPTION_CAUSE + 102;
	public static final int CONNECTION_PROFILE_DELETE_FAILED = EXCEPTION_CAUSE + 103;
	public static final int ENCRYPTION_KEY_HAS_BEEN_SET = EXCEPTION_CAUSE + 104;
	public static final int DATABASE_DELEGATE_NOT_INITIALIZED = EXCEPTION_CAUSE + 105;
	public static final int ALREADY_IN_TRANSACTION = EXCEPTION_CAUSE + 106;
	public static final int DUPLICATE_PRIMARY_KEY = EXCEPTION_CAUSE + 107;
	public static final int METHOD_CAN_ONLY_BE_CALLED_FOR_PULL_PQ = EXCEPTION_CAUSE + 108;
	public static final int NON_DEFAULT_OPERATION_INVOKED = EXCEPTION_CAUSE + 109;
	public static final int KEY_VALUES_NOT_MATCH_WITH_META_DATA = EXCEPTION_CAUSE + 110;
	public static final int UNSUPPORTED_DATA_TYPE = EXCEPTION_CAUSE + 111;
	public static final int PACKAGE_NOT_SUBSCRIBED = EXCEPTION_CAUSE + 112;
	public static final int LOGIN_FAILED = EXCEPTION_CAUSE + 113;
	public static final int CANNOT_DOWNGRADE_SCHEMA_VERSION = EXCEPTION_CAUSE + 114;
	public static final int INCOMPATIBLE_DATABASE_DELEGATE_FOR_MBS = EXCEPTION_CAUSE + 115;
	public static final int PACKAGE_NOT_SUBSCRIBED_FOR_MESSAGE_CLIENT = EXCEPTION_CAUSE + 116;
	public static final int MESSAGE_UPDATE_UNEXISTING_INSTANCE = EXCEPTION_CAUSE + 117;
	public static final int DATABASE_DELETE_FAILED = EXCEPTION_CAUSE + 118;
	public static final int DATABASE_UPDATE_FAILED = EXCEPTION_CAUSE + 119;
	public static final int ENCRYPTION_KEY_LESS_THAN_16_BYTES = EXCEPTION_CAUSE + 120;
	public static final int GETROWCOUNT_NOT_SUPPORTED = EXCEPTION_CAUSE + 121;
	public static final int ENTITY_PACKAGE_SERVICE_EXIST = EXCEPTION_CAUSE + 122;
	public static final int ATTRIBUTE_NOT_IN_ENTITY = EXCEPTION_CAUSE + 123;
	
	/**
	 * This code is 21012 + 138 = 21150; offsets 124 to 137 are unassigned.
	 */
	public static final int AUTHENTICATION_FAILED = EXCEPTION_CAUSE + 138;
	public static final int PACKAGE_DISABLED = EXCEPTION_CAUSE + 139;
	public static final int UPGRADE_NOT_FINISH = EXCEPTION_CAUSE + 140;
	public static final int PV_NOT_COMPATIBLE = EXCEPTION_CAUSE + 141;
	public static final int APP_PACKAGE_NOT_MATCH = EXCEPTION_CAUSE + 142;
	public static final int APP_CONN_NOT_MATCH = EXCEPTION_CAUSE + 143;
	public static final int APP_CONN_LOCKED = EXCEPTION_CAUSE + 144;
	
	public static final int FAILURE_CODE_TOKEN_VALIDATION_ERROR = EXCEPTION_CAUSE + 145;
	public static final int FAILURE_CODE_IMPERSONATION_ERROR = EXCEPTION_CAUSE + 146;

	/**
	 * An unknown error has occurred.
	 */
	public static final int UNKNOWN_ERROR = EXCEPTION_CAUSE + 987;

	
	 /**
     * Constructs a PersistenceException with error code.
     * 
     * @param errorCode
     *            the specified error code.
     */
	public PersistenceException(int errorCode) {
		super(errorCode);
	}
	
	/**
	 * Constructs a PersistenceException with error message key.
	 * 
	 * @param messageKey
	 *            the specified messageKey.
	 */
	public PersistenceException(int errorCode, String messageKey) {
		super(errorCode, messageKey);
	} 

	/**
	 * Constructs a PersistenceException with error message key and parameter
	 * array.
	 * 
	 * @param messageKey
	 *            the specified messageKey.
	 * @param parameterArray
	 *            the specified message parameters.
	 */
	public PersistenceException(int errorCode, String messageKey,
			Object[] parameterArray) {
		super(errorCode, messageKey, parameterArray);
	}

	/**
	 * Constructs a PersistenceException with a throwable cause.
	 * 
	 * @param messageKey
	 *            the specified messageKey.
	 * @param cause
	 *            the specified throwable exception.
	 */
	public PersistenceException(int errorCode, String messageKey, Throwable cause) {
		// The cause is cast to Exception, so passing an Error or another Throwable that is not an
		// Exception throws ClassCastException before construction finishes.
		super(errorCode, messageKey, (Exception) cause);
	}
	
	/**
	 * Constructs a PersistenceException with error message key, parameter
	 * array and a throwable cause.
	 * 
	 * @param errorCode
	 *            the specified error code.
	 * @param messageKey
	 *            the specified messageKey.
	 * @param parameterArray
	 *            the specified message parameters.
	 * @param cause
	 *            the specified throwable exception.
	 */
	public PersistenceException(int errorCode, String messageKey, Object[] parameterArray,Throwable cause) {
		// The same cast applies here; only Exception causes are accepted at runtime.
		super(errorCode,messageKey,parameterArray,(Exception)cause);
	}

	/**
	 * Constructs a PersistenceException from an existing exception.
	 * 
	 * @param cause
	 *            the specified throwable exception.
	 */
	public PersistenceException(int errorCode, Throwable cause) {
		// The null key is cast to String to pick the (int, String, Exception) overload of the base
		// constructor instead of another three-argument one.
		super(errorCode, (String) null, (Exception) cause);
	}
	
	/**
	 * Gets the message of this exception; for an EXCEPTION_CAUSE error with a
	 * message service present, the message of the cause is returned instead.
	 * 
	 * @return the message of exception
	 */
	public String getMessage() {
		// The message from the base class is the default, used whenever the override below does
		// not apply.
		String msg = super.getMessage();

		// The service is used only as a presence check; the substituted text comes from the cause,
		// not from the service.
		final ExceptionMessageService ms = ServiceRegistry
				.getInstance().getExceptionMessageService();
		// Only the bare EXCEPTION_CAUSE code triggers the override; every other code, including
		// subclass codes that are not 21012, keeps the base message.
		if (ms != null && this.getErrorCode() == PersistenceException.EXCEPTION_CAUSE) {
			Throwable ex = this.getCause();
			// If there is no cause, the base message is kept instead of returning null.
			if(ex != null){
				msg = ex.getMessage();
			}
		}

		return msg;
	}
	
	/**
	 * Gets the localized message of this exception; for an EXCEPTION_CAUSE
	 * error with a message service present, the message of the cause is
	 * returned instead.
	 * 
	 * @return the message of exception
	 */
	public String getLocalizedMessage(String localeName) {
		// The locale name reaches only the base lookup; the substituted text below is the cause's
		// getMessage, which takes no locale.
		String msg = super.getLocalizedMessage(localeName);

		final ExceptionMessageService ms = ServiceRegistry
				.getInstance().getExceptionMessageService();
		if (ms != null && this.getErrorCode() == PersistenceException.EXCEPTION_CAUSE) {
			Throwable ex = this.getCause();
			if(ex != null){
				msg = ex.getMessage();
			}
		}

		return msg;
	}

}
