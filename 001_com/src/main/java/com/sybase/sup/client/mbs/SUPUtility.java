/*
 * Holds the fixed strings and numbers shared by the messaging client: registry and preference
 * keys, the method names and response words carried in message headers, header and content field
 * names, the bulk download progress command and its fields, retry and batch limits, and fixed
 * descriptors for language, version and database type. It has no state or behaviour, so changing a
 * value changes every place that compares against it.
 */
package com.sybase.sup.client.mbs;

public class SUPUtility {

    /**
     * The special SUP registry sub key
     */
    public final static String APP_SUBKEY = "SOFTWARE\\OneBridge";

    /**
     * The special CID registry specified key, it's stored as a String
     */
    public final static String APP_CID_SUBKEY = "com.sybase.sup.client.mbs.cid";

    /**
     * Ends with a dot, so text appended to it forms a dotted key under the same namespace.
     */
    public final static String APP_DBF_SUBKEY_PREFIX = "com.sybase.sup.client.mbs.dbf.";

    /**
     * The METHOD_ values are plain header words; matching against them is case-sensitive string
     * comparison wherever they are used.
     */
    public final static String METHOD_REGISTER = "register";

    public final static String METHOD_SUBSCRIBE = "subscribe";

    public final static String METHOD_UNSUBSCRIBE = "unsubscribe";

    public final static String METHOD_SUSPEND = "suspend";

    public final static String METHOD_RESUME = "resume";

    public final static String METHOD_RECOVER = "recover";

    public final static String METHOD_LOGIN = "login";

    public final static String METHOD_REPLAY = "replay";

    public final static String METHOD_SYNCHRONIZE = "synchronize";

    public final static String METHOD_CHECK_PV_FAILED = "checkPVFailed";

    public final static String METHOD_SUBSCRIBE_FAILED = "subscribeFailed";

    public final static String METHOD_RESET_ACCEPTED = "resetAccepted";

    public final static String METHOD_RESET = "reset";

    public final static String METHOD_IMPORT = "import";

    /**
     * The success word on the wire is "Result", not "Success", so search by the value as well as
     * the constant name.
     */
    public final static String RESPONSE_SUCCESS = "Result";

    public final static String RESPONSE_FAILED = "Failed";

    public final static String RESPONSE_ACCEPTED = "Accepted";

    public final static String RESPONSE_REJECTED = "Rejected";

    /**
     * Name of the header field that carries the command words below, such as "reregister" or
     * "bulkDownloadProgress".
     */
    public final static String SUPOBJ_CMD = "SUPObjCmd";

    // The sup mbs prefered mutex name.
    public final static String SUP_MBS_DATABASE_MUTEX = "sup.mbs.database.mutex";

    // Reserved message header fields.
    public final static String MSG_HEADER_MBO = "mbo";

    /**
     * Header keys are exact strings, so renaming one breaks matching with messages that use the
     * old key.
     */
    public final static String MSG_HEADER_METHOD = "method";

    public final static String MSG_HEADER_PKG = "pkg";

    public final static String MSG_HEADER_ID = "id";

    public final static String MSG_HEADER_LOG = "log";
    
    // Command words in received message.
    public final static String MSG_HEADER_SUP_OBJECT_CMD_REREGISTER = "reregister";

    // Bulk download progress command and its fields.
    public final static String MSG_HEADER_SUP_OBJECT_CMD_BULKLOAD = "bulkDownloadProgress";

    /**
     * DbFileState, Current and Total are the field names read from a bulkDownloadProgress command.
     */
    public final static String MSG_HEADER_SUPOBJ_CMD_BULKLOAD_DBFILESTATE = "DbFileState";

    public final static String MSG_HEADER_SUPOBJ_CMD_BULKLOAD_CURRENT = "Current";

    public final static String MSG_HEADER_SUPOBJ_CMD_BULKLOAD_TOTAL = "Total";

    /**
     * An int, unlike the string fields around it, so it is compared with the numeric DbFileState
     * value.
     */
    public final static int MSG_HEADER_SUPOBJ_CMD_BULKLOAD_STATE_DOWNLOADED = 2;

    public final static String MSG_HEADER_REMOTE_ID = "remoteId";

    public final static String MSG_HEADER_METHOD_ASYNCREPLAYCOMPLETED = "asyncReplayCompleted";

    public final static String MSG_HEADER_METHOD_TCN = "tcn";

    public final static String MSG_CONTENT_USER_CONTEXT = "userContext";

    public final static String MSG_CONTENT_SYNCHRONIZATION_GROUP = "synchronizationGroup";

    public final static String SUP_MOMESSAGING_EXE = "MOMessaging.exe";

    public final static int BG_IDLE_TIME = 100; // Default idle time.

    /**
     * Batch and retry limits are plain counts, not times.
     */
    public final static int MSG_BATCH_LIMIT = 10;

    public final static int MAX_FIND_WINDOW_RETRY = 20;

    public final static int MAX_STATUS_RETRY = 10;

    public final static String MBS_CONNECTION_STATUS = "mbs_connection_status";

    public final static String MBS_CONNECTION_TYPE = "mbs_connection_type";

    public final static String MBS_DEVICE_STORAGE_STATUS = "mbs_device_storage_status";

    /**
     * Fixed descriptor strings for the code language, the afx version and the database type; they
     * are constants, not read from the running platform.
     */
    public final static String MBS_CODE_LANGUAGE = "java";

    public final static String MBS_AFX_VERSION = "1.6";

    public final static String MBS_DATABASE_TYPE = "sqlite";

}
