package com.sybase.mobile;

/**
 * Error codes carried by ApplicationRuntimeException and passed to ApplicationCallback. The 148xx
 * codes belong to this layer. The lower codes are communication codes. Errors from
 * MessagingClientException keep their own code through getErrorCode in Application, so callers can
 * see values outside this list.
 */
public class ApplicationError {

	/**
	 * APPLICATION_IDENTIFIER_MISSING: Application identifier is missing.
	 */
	public static final int APPLICATION_IDENTIFIER_MISSING = 14801;
	
	/**
	 * CONNECTION_PROPERTIES_INCOMPLETE: Application connection properties are incomplete.
	 */
	public static final int CONNECTION_PROPERTIES_INCOMPLETE = 14802;
		
	/**
	 * CLIENT_INITIALIZATION_FAILURE: Application initialization failed.
	 */
	public static final int CLIENT_INITIALIZATION_FAILURE = 14803;	
	
	/**
	 * CONNECTION_PROPERTIES_CONFIG_FAILED: Configuration of connection properties failed.
	 */
	public static final int CONNECTION_PROPERTIES_CONFIG_FAILED = 14804;
	
	/**
	 * NULL_CONNECTION_PROPERTY_VALUE: A connection property was set to a null value.
	 */
	public static final int NULL_CONNECTION_PROPERTY_VALUE = 14805;
	
	/**
	 * CONNECTION_START_FAILURE: An attempt to start the connection failed. Check the application log.
	 * Ensure the MessagingServer is started.
	 */
	public static final int CONNECTION_START_FAILURE = 14806;
	
	/**
	 * CONNECTION_STOP_FAILURE: An attempt to stop the connection failed. Check the application log.
	 */
	public static final int CONNECTION_STOP_FAILURE = 14807;
	
	/**
	 * MISSING_CONNECTION_NAME
	 */
	public static final int MISSING_CONNECTION_NAME = 14808;
	
	/**
	 * OBJECT_CREATION_FAILURE
	 */
	public static final int OBJECT_CREATION_FAILURE = 14809;
	
	/**
	 * OPERATION_INVALID_FOR_STATE: Operation invalid for the current state.
	 */
	public static final int OPERATION_INVALID_FOR_STATE = 14810;
	
	/**
	 * OBJECT_REGISTRATION_FAILURE: Object registration failure.
	 */
	public static final int OBJECT_REGISTRATION_FAILURE = 14811;
	
	/**
	 * INVALID_PARAMETER_TYPE: Invalid parameter type.
	 */
	public static final int INVALID_PARAMETER_TYPE = 14812;
	
	/**
	 * SERVER_COMMUNICATION_FAILURE
	 */
	public static final int SERVER_COMMUNICATION_FAILURE = 14813;
	
	/**
	 * SERVER_AUTHENTICATION_FAILURE
	 */
	public static final int SERVER_AUTHENTICATION_FAILURE = 14814;	

	/**
	 * DATA_READ_FAILURE: reading data failed.
	 */
	public static final int DATA_READ_FAILURE = 14815;
	
	/**
	 * DATA_WRITE_FAILURE: Writing data failed.
	 */
	public static final int DATA_WRITE_FAILURE = 14816;
	
	/**
	 * APPLICATION_IDENTIFIER_ISNULL
	 */
	public static final int APPLICATION_IDENTIFIER_ISNULL = 14820;
	
	/**
	 * APPLICATION_IDENTIFIER_NOT_CHANGED
	 */
	public static final int APPLICATION_IDENTIFIER_NOT_CHANGED = 14821;
	
	/**
	 * APPLICATION_INITIALIZE_FAILED
	 */
	public static final int APPLICATION_INITIALIZE_FAILED = 14822;
	
	/**
	 * APPLICATION_NOT_INITIALIZED
	 */
	public static final int APPLICATION_NOT_INITIALIZED = 14823;
	
	/**
	 * APPLICATION_REGISTER_TIMEOUT
	 */
	public static final int APPLICATION_REGISTER_TIMEOUT = 14824;
	
	/**
	 * APPLICATION_SETTINGS_GET_FAILED
	 */
	public static final int APPLICATION_SETTINGS_GET_FAILED = 14825;
	
	/**
	 * APPLICATION_SETTINGS_SET_FAILED
	 */
	public static final int APPLICATION_SETTINGS_SET_FAILED = 14826;
	
	/**
	 * APPLICATION_SETTINGS_UNAVAILABLE
	 */
	public static final int APPLICATION_SETTINGS_UNAVAILABLE = 14827;
	
	/**
	 * APPLICATION_UNREGISTER_TIMEOUT
	 */
	public static final int APPLICATION_UNREGISTER_TIMEOUT = 14828;
	
	/**
	 * CONNECTION_PROPERTIES_MISSING
	 */
	public static final int CONNECTION_PROPERTIES_MISSING = 14830;
	
	/**
	 * CONNECTION_PROPERTIES_SET_FAILED
	 */
	public static final int CONNECTION_PROPERTIES_SET_FAILED = 14831;
	
	/**
	 * PROPERTY_NOT_BOOLEAN
	 */
	public static final int PROPERTY_NOT_BOOLEAN = 14832;
	
	/**
	 * PROPERTY_NOT_INTEGER
	 */
	public static final int PROPERTY_NOT_INTEGER = 14833;
	
	/**
	 * PROPERTY_NOT_STRING
	 */
	public static final int PROPERTY_NOT_STRING = 14834;
	
	/**
	 * SET_IMO_HTTP_CONTEXT_FAILED
	 */
	public static final int SET_IMO_HTTP_CONTEXT_FAILED = 14835;
	
	/**
	 * INVALID_NETWORK_PROTOCOL
	 */
	public static final int INVALID_NETWORK_PROTOCOL = 14840;
	
	/**
	 * Codes in this range are not used by Application, so any values added here must not clash
	 * with the ones in use.
	 */
	public static final int WRITETOPIM_FAILED				= 14841; 
	
	public static final int WRITETOPIM_NOT_SUPPORTED		= 14842; 

	/**
	 * Codes are not contiguous. Gaps such as 14843 to 14845 are unused here, and a new code must
	 * not reuse a value that is already taken.
	 */
	public static final int SUPHANDLER_PINGMESSAGESERVER_EXCEPTION     = 14846;
	
	public static final int SUPHANDLER_SENDMESSAGE_EXCEPTION           = 14847;
	
	/**
	 * Codes 14850 to 14856 cover registration. Application itself uses only
	 * REGISTRATION_WRONG_USER_FOR_DEVICE, for an empty or null user name.
	 */
	public static final int REGISTRATION_TEMPLATE_NOT_FOUND = 14850;	
	
	public static final int REGISTRATION_NOT_ENABLED = 14851;	
	
	public static final int REGISTRATION_NOT_FOUND = 14852;
	
	/**
	 * REGISTRATION_WRONG_USER_FOR_DEVICE
	 */
	public static final int REGISTRATION_WRONG_USER_FOR_DEVICE = 14853;
	
	/**
	 * The codes 14854 and 14855 sit between the documented neighbours, so the list stays in
	 * numeric order.
	 */
	public static final int REGISTRATION_USER_NAME_TOO_LONG = 14854;
	
	/**
	 * REGISTRATION_DEVICE_ALREADY_REGISTERED
	 */
	public static final int REGISTRATION_DEVICE_ALREADY_REGISTERED = 14855;
	
	/**
	 * INVALID_USER_NAME
	 */
	public static final int INVALID_USER_NAME = 14856;
	
	/**
	 * DEVICE_FLIGHT_MODE_ON
	 */
	public static final int DEVICE_FLIGHT_MODE_ON = 14861;
	
	/**
	 * DEVICE_LOW_BATTERY_POWER
	 */
	public static final int DEVICE_LOW_BATTERY_POWER = 14862;
	
	/**
	 * DEVICE_LOW_STORAGE_SPACE
	 */
	public static final int DEVICE_LOW_STORAGE_SPACE = 14863;
	
	/**
	 * DEVICE_NO_DATA_NETWORK
	 */
	public static final int DEVICE_NO_DATA_NETWORK = 14864;
	
	/**
	 * DEVICE_NO_DATA_ROAMING
	 */
	public static final int DEVICE_NO_DATA_ROAMING = 14865;

	/**
	 * APPLICATION_REGISTRATION_FAILURE
	 */
	public static final int APPLICATION_REGISTRATION_FAILURE = 14871;	

	/**
	 * INSTANCE_NAME_MISMATCH
	 */
	public static final int INSTANCE_NAME_MISMATCH = 14873;
	
	/**
	 * SET_LISTENER_FAILED
	 */
	public static final int SET_LISTENER_FAILED = 14874;	

	/**
	 * APPLICATION_NOT_REGISTERED
	 */
	public static final int APPLICATION_NOT_REGISTERED = 14875;
	
	/**
	 * APPLICATION_CONNECT_TIMEOUT
	 */
	public static final int APPLICATION_CONNECT_TIMEOUT = 14876;
	
	/**
	 * APPLICATION_DISCONNECT_TIMEOUT
	 */
	public static final int APPLICATION_DISCONNECT_TIMEOUT = 14877;

	/**
	 * RESOURCE_BUNDLE_NOTFOUND
	 */
	public static final int RESOURCE_BUNDLE_NOTFOUND = 14881;
	
	/**
	 * DOWNLOAD_RESOURCE_BUNDLE_STREAM_IS_NULL
	 */
	public static final int DOWNLOAD_RESOURCE_BUNDLE_STREAM_IS_NULL = 14882;
	
	/**
	 * DOWNLOAD_RESOURCE_BUNDLE_FAILURE
	 */
	public static final int DOWNLOAD_RESOURCE_BUNDLE_FAILURE = 14883;
	
	/**
	 * SERVER_CONNECTION_MODIFIED
	 */
	public static final int SERVER_CONNECTION_MODIFIED = 14898;
	
	/**
	 * UNKNOWN_ERROR: An unknown error occurred.
	 */
	public static final int UNKNOWN_ERROR = 14899;
	
	/*
	 * Communication error codes.
	 */
	
	/**
	 * COMMUNICATION_NO_SERVER
	 */
	public static final int COMMUNICATION_NO_SERVER = 558;
	
	/**
	 * COMMUNICATION_BAD_CRED
	 */
	public static final int COMMUNICATION_BAD_CRED = 563;
	
	/**
	 * COMMUNICATION_SESSION_TIMEOUT
	 */
	public static final int COMMUNICATION_SESSION_TIMEOUT = 571;
	
	/**
	 * COMMUNICATION_DEVICEVAL_WRONG_USER
	 */
	public static final int COMMUNICATION_DEVICEVAL_WRONG_USER = 578;
	
	/**
	 * COMMUNICATION_DEVICEVAL_WRONG_DEVICE
	 */
	public static final int COMMUNICATION_DEVICEVAL_WRONG_DEVICE = 579;
	
	/**
	 * COMMUNICATION_DEVICEVAL_ACTIVECODE_CHECK_FAILED
	 */
	public static final int COMMUNICATION_DEVICEVAL_ACTIVECODE_CHECK_FAILED = 581;
	
	/**
	 * COMMUNICATION_DEVICEVAL_INVALID_ACTIVE_CODE
	 */
	public static final int COMMUNICATION_DEVICEVAL_INVALID_ACTIVE_CODE = 580;
	
	/**
	 * COMMUNICATION_STREAM_READ_FAILURE
	 */
	public static final int COMMUNICATION_STREAM_READ_FAILURE = 6400;
	
	/**
	 * COMMUNICATION_USER_CANCELLED
	 */
	public static final int COMMUNICATION_USER_CANCELLED = 6600;
}
