package com.sybase.sup.client.mbs;

import android.content.Context;

import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;
import com.sybase.mo.MessagingClientException;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.MessagingClientListeners;
import com.sybase.mo.MoBinary;
import com.sybase.mo.MoException;
import com.sybase.mo.eConnectionStatus;
import com.sybase.mobile.Application;
import com.sybase.mobile.ApplicationError;
import com.sybase.mobile.ApplicationRuntimeException;
import com.sybase.mobile.ConnectionPropertyType;
import com.sybase.persistence.PersistenceException;
import com.sybase.sup.client.persistence.EntityInputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("nls")
public class SupHandler implements MessagingClientListeners.ConnectionStateListener,
        MessagingClientListeners.ConfigurationChangeListener, MessagingClientListeners.ClientInitializeListener,
        MessagingClientListeners.HTTPErrorListener {

    // SUP constants
    static final String SUP_CLIENT_OBJ = "SUP";
    static final String SUP_CLIENT_GETDEVICELOGS_OBJ = "GetDeviceLogs";
    static final String SUP_CLIENT_ASYNC_RESPONSE = "SUPAsyncResponse";
    static final String SUP_CLIENT_MO_OBJ = "SUPMoObject";
    static final String SUP_CLIENT_METHOD_MESSAGE = "Message";
    static final String SUP_ARG_HEADER = "Header";
    static final String SUP_SERVER_OBJ = "monet:SUPBridge.dll:SUPBridge";
    static final String SUP_SERVER_METHOD = "MessageFromClient";
    static final String SUP_MESSAGECHANNEL_OBJ = "monet:SUPBridge.dll:SupMessageChannel";
    static final String SUP_MESSAGECHANNEL_METHOD = "Execute";
    static final String SUP_ARG_DATA = "Data";
    static final String SUP_PING_MESSAGING_SERVER = "pingMessagingServer";
    static final String SUP_CLIENT_METHOD_PUTDBFILE = "PutDBFile";
    static final String SUP_ARG_FILE_TARGET_NAME = "FileTargetName";
    static final String SUP_ARG_FILE_DATA = "FileData";
    static final String SUP_ARG_FILE_OFFSET = "FileOffset";
    static final String SUP_ARG_FILE_SIZE = "FileSize";
    static final String SUP_ARG_CID = "cid";
    static final String SUP_ARG_PKG = "pkg";
    static final String SUP_ARG_PAGE_SIZE = "PageSize";
    static final String SUP_ARG_DBTYPE = "DBType";
    static final String SUP_CLIENT_METHOD_PUTSECFILE = "PutSecFile";
    static final String SUP_CLIENT_METHOD_GETDEVICELOGS_INVOKE = "Invoke";
    static final String SUP_ARG_FILE_TYPE = "FileType";
    static final int MAX_SUP_RETRY_DELAY = 30 * 60;
    static final int PING_TIMEOUT_DEFAULT = 60;
    static final String JSON_HEADER_CID = "cid";
    static final String JSON_HEADER_PKG = "pkg";
    static final String JSON_HEADER_METHOD = "method";
    static final String JSON_NEW_FILE_EXTENSION = ".new";

    static final String SECFILE_E2EE_PUBLIC_KEY = "e2eeKey";
    static final String SECFILE_PUBLIC_CERTIFICATE = "trustedCertificates";
    static final String SECFILE_E2EE_PUBLIC_KEY_SUFFIX = ".key";
    static final String SECFILE_PUBLIC_CERTIFICATE_SUFFIX = ".crt";

    /**
     * The single instance is created eagerly at class load, so getInstance never returns null, but
     * the context and the registered objects stay unset until setContect and initialize are
     * called.
     */
    private static final SupHandler _instance = new SupHandler();

    /**
     * Every access to this map is guarded by synchronizing on the map itself, because connections
     * are added and removed from application threads while callbacks arrive from the messaging
     * client.
     */
    private Map<String, QueueConnectionImpl> _connectionsHash = new HashMap<String, QueueConnectionImpl>();
    private SupMocaObject _mocaObj;
    private SupMocaAsyncResponse _mocaAsyncResp;
    private SupMoObject _moObj; // Sends a message asynchronously to the SUP server.
	private GetDeviceLogsMocaObject _getDeviceLogsObj;
    
    /**
     * This must be set before any security file is written or looked up; the file helpers
     * dereference it without a null check.
     */
    Context _context = null;

    private SupHandler() {
    }

    /**
     * Returns the instance.
     */
    public static SupHandler getInstance() {
        return _instance;
    }

    /**
     * Pass the Android context here before the first PutSecFile arrives or a security file path is
     * requested.
     */
    public void setContect(final Context context ) {
        _context = context;
    }
    
    /**
     * Initialize the SupHandler.
     */
    public void initialize() {
		// Register the Mocas
        MessagingClientLib messagingClientLib = MessagingClientLib.getInstance();
        // The objects are created before any registration, so a later listener that fires can
        // already rely on them; if registration throws, the error is only logged and the handler
        // stays partly registered.
        try {
            _mocaObj = new SupMocaObject(this);
            _moObj = new SupMoObject(this);

            _mocaAsyncResp = new SupMocaAsyncResponse(this);
            _getDeviceLogsObj = new GetDeviceLogsMocaObject(this);
            messagingClientLib.register(_mocaObj);
            messagingClientLib.register(_mocaAsyncResp);
            messagingClientLib.register(_getDeviceLogsObj);
            messagingClientLib.addConfigurationChangeListener(this);
            messagingClientLib.addConnectionStateListener(this);
            messagingClientLib.addClientInitializeListener(this);
			// Unlike the other listeners, the HTTP error listener is set through a static call, so
			// a later call to this setter replaces this handler.
			MessagingClientLib.setHTTPErrorListener(this);
        } catch (MessagingClientException mce) {
            logText("SupHandler: initialize MessagingClientException: " + mce.toString(), //$NON-NLS-1$ 
            		1);
        }
    }

    /**
     * Sends a message to the server.
     */
    public void sendMessage(String headers, byte[] data ) {
        try {
            _moObj.sendMessageToServer(headers, data);
        } catch (MoException ex) {
            logText("SupHandler: sendMessage exception: " + ex.getMessage(), //$NON-NLS-1$ 
            		1);
            // The checked MoException is wrapped in an unchecked exception, so callers see a
            // failed send as ApplicationRuntimeException with code 14847.
            throw new ApplicationRuntimeException(ApplicationError.SUPHANDLER_SENDMESSAGE_EXCEPTION, ex);
        }
    }

    /**
     * Sends a message to the server.
     */
    public void sendMessage( String headers, EntityInputStream entityInputStream ) {
        try {
            _moObj.sendMessageToServer(headers, entityInputStream);
        } catch (MoException ex) {
            logText("SupHandler: sendMessage exception: " + ex.getMessage(), //$NON-NLS-1$ 
            		1);
            throw new ApplicationRuntimeException(ApplicationError.SUPHANDLER_SENDMESSAGE_EXCEPTION, ex);
        }
    }
    
    /**
     * Sends a ping message to the server.
     */
    public void pingMessagingServer( ) {
        try {
	        // create a ping header
	        JsonObject header = new JsonObject();
	        header.put( JSON_HEADER_METHOD, SUP_PING_MESSAGING_SERVER );
	        // create an empty body
	        JsonObject body = new JsonObject();
	        // use get bytes for UTF-8
	        byte[] data = StringUtil.toUTF8( body.toString() );
	        // create a new MO object and use its send method
	        SupMoObject tempMoObject = new SupMoObject( this );
	        // The false flag makes this call synchronous with the ping client timeout. A separate
	        // temporary object is used so the ping does not wait on the shared object's lock while
	        // an asynchronous send is running.
	        tempMoObject.sendMessageToServer( header.toString() , data, false ); 
	        // the call is synchronous 
        } catch (MoException ex) {
            logText("SupHandler: pingMessagingServer exception: " + ex.getMessage(), //$NON-NLS-1$ 
            		1);
            // Ping failures use code 14846, which keeps them apart from ordinary send failures
            // (14847).
            throw new ApplicationRuntimeException(ApplicationError.SUPHANDLER_PINGMESSAGESERVER_EXCEPTION, ex);
        }
    }

    /**
     * Add a connection.
     * 
     * @param key
     *  
     * @param connection
     *  
     */
    public void addConnection(final String key, QueueConnectionImpl connection) {
        synchronized (_connectionsHash) {
            _connectionsHash.put(key, connection);
        }
    }

    /**
     * Remove a connection.
     * 
     * @param key
     *  
     */
    public void removeConnection(final String key) {
        synchronized (_connectionsHash) {
            _connectionsHash.remove(key);
        }
    }

    /**
     * Writes a message to standard output and to the messaging client log.
     * 
     * @param msg
     * @param level
     *  
     */
    public void logText(String msg, int level) {
        System.out.println( msg );
        MessagingClientLib.getInstance().log(msg, level );
    }

    @Override
    public void onClientInitialize() {
        // If one connection throws, the error is logged and the loop continues, so every remaining
        // connection is still notified.
        for (QueueConnectionImpl qc : getAllConnections()) {
            if (qc != null) {
                try {
                    qc.onClientInitialize();
                } catch (Exception ex) {
                    logText("SupHandler: onClientInitialize exception: " + ex.getMessage(), //$NON-NLS-1$ 
                    		1);
                }
            }
        }
    }

    @Override
    public void onConfigurationChange(int propertyID, Object value) {

        // This calls value.toString() before any check, so a null value throws here and is never
        // caught.
        logText("SupHandler: onConfigurationChange propertyID=" + propertyID +  //$NON-NLS-1$
        		" value=" + value.toString(), 4); //$NON-NLS-1$

        ConnectionPropertyType type = ConnectionPropertyType.getConnectionPropertyType(propertyID);

        // do not proceed if the type is not registered
        if (type == null) {
            logText("SupHandler: ignore onConfigurationChange for propertyID="+propertyID,  //$NON-NLS-1$
            		4);
            return;
        }
        try {
            // switch the connection properties to https when it is enabled
            if (type == ConnectionPropertyType.Use_HTTPS && (Boolean) value) {
                Application.getInstance().getConnectionProperties().setNetworkProtocol("https"); //$NON-NLS-1$
            }

            // update the property values if possible
            Application.getInstance().getApplicationSettings().onConfigurationChange(type);
            StringList nameList = new StringList();
            nameList.add(type.toString());
            // report to the application callback to update
            Application.getInstance().getApplicationCallback().onApplicationSettingsChanged(nameList);

        } catch (Exception ex) {
            logText("SupHandler: onConfigurationChange exception: " + ex.getMessage(), //$NON-NLS-1$ 
            		1);
        }
    }

    @Override
    public void onHTTPError( int errorCode, String sMessage, Hashtable oHttpHeaders) {
        StringProperties oHeaders = new StringProperties();
        if (oHttpHeaders != null) {
            for (final Object key : oHttpHeaders.keySet()) {
                // The code assumes each header maps to a Vector of strings, and only the first
                // value is passed on; a header with an empty list is dropped.
                final Vector<String> values = (Vector<String>) oHttpHeaders.get(key);
                if (values.size() > 0) {
                    oHeaders.add((String) key, values.get(0));
                }
            }
        }
        Application.getInstance().getApplicationCallback().onHttpCommunicationError(errorCode,sMessage,oHeaders);
    }
   
    private boolean _lowStorage = false;
    @Override
    public void onConnectionStateChanged(eConnectionStatus status, int connectionType,int errorCode,
			String errorMessage ) {

        logText( "SupHandler: onConnectionStateChanged status=" + status.toString() + //$NON-NLS-1$ 
        		" type=" + connectionType + " error=" + errorCode + " (" + errorMessage +")",  //$NON-NLS-1$
        		4 );
        // Statuses with no internal mapping, such as DEVICE_LOW_STORAGE, leave the stored
        // connection status unchanged.
        int connStatus = transferConnectionStatus(status);
        if (connStatus!= -1) {
            Application.getInstance().setConnectionStatus( connStatus );
        }
        try {
            // check if low storage:
            if (status ==  eConnectionStatus.DEVICE_LOW_STORAGE ) {
                // Condition 303 reports low storage. The flag remembers it, so that release (304)
                // is reported only once, on the next CONNECTED.
                Application.getInstance().getApplicationCallback().onDeviceConditionChanged(303);
                _lowStorage = true;

            } else if (_lowStorage && 
                       status == eConnectionStatus.CONNECTED) {
                // report the release only in case we had the low storage
                _lowStorage = false;
                Application.getInstance().getApplicationCallback().onDeviceConditionChanged(304);
            }
            
            // This reports the stored status rather than the incoming one, so an unmapped event
            // repeats the last mapped status.
            Application.getInstance().getApplicationCallback().
                    onConnectionStatusChanged(Application.getInstance().getConnectionStatus(), errorCode, errorMessage);
        } catch (Exception ex) {
            logText("SupHandler: onConnectionStateChanged exception: " + ex.getMessage(),  //$NON-NLS-1$ 
            		1);
        }
    }

    /**
     * Transfer connection status to internal values.
     * 
     * @param eStatus
     *  
     * @return the internal status, or -1 if there is none
     */
    private int transferConnectionStatus(eConnectionStatus eStatus) {
        // The mapping is CONNECTED 103, DISCONNECTED 105, WAITING_FOR_NOTIFICATION 106,
        // WAITING_TO_CONNECT 102, and every other status gives -1.
        if (eStatus == eConnectionStatus.CONNECTED) {
            return (103);
        } else if (eStatus == eConnectionStatus.DISCONNECTED) {
            return (105);
        } else if (eStatus == eConnectionStatus.WAITING_FOR_NOTIFICATION) {
            return (106);
        } else if (eStatus == eConnectionStatus.WAITING_TO_CONNECT) {
            return (102);
        } 
        
        return -1;
    }

    /**
     * Returns a connection for the specified key.
     * 
     * @param key
     *  
     * @return QueueConnectionImpl
     */
    private QueueConnectionImpl getConnection(final String key) {
        synchronized (_connectionsHash) {
            return _connectionsHash.get(key);
        }
    }

    /**
     * Returns a collection of all connections.
     * 
     * @return
     */
    private Collection<QueueConnectionImpl> getAllConnections() {
        synchronized (_connectionsHash) {
            // This returns a copy taken under the lock, so it can be iterated after the lock is
            // released while connections are added or removed.
            return new ArrayList<QueueConnectionImpl>(_connectionsHash.values());
        }
    }

    /**
     * Handle a method call from the server.
     * 
     * @param strHeader
     * @param dataBinary
     * @throws Exception 
     *  
     */
    public void handleAsyncMethodCallFromServer( String strHeader,  MoBinary dataBinary ) throws Exception 
    {
        logText("SupHandler: handleAsyncMethodCallFromServer", 4);

        logText("SupHandler: >>> Receive HEADER:" + strHeader, 4);
        JsonObject oHeaders = (JsonObject)JsonReader.parse( strHeader );

        // Routing looks up the connection by cid first and falls back to the lower-cased pkg. If
        // the header has neither, pkg.toLowerCase() throws a NullPointerException.
        Integer cid = oHeaders.getNullableInt( JSON_HEADER_CID );
        final String pkg = oHeaders.getString( JSON_HEADER_PKG );
        final String method = oHeaders.getString( JSON_HEADER_METHOD );

        String key = "";
        if (cid != null) {
            key = cid.toString();
        } else {
            key = pkg.toLowerCase(); // fall back to the package when there is no cid
        }
        final QueueConnectionImpl qc = getConnection(key);
        
        if (qc == null) {
            logText("SupHandler: handleAsyncMethodCallFromServer - Unknown Connection key: " + key, 
            	2);
            // A message for an unregistered key is dropped after it is logged; it is not queued.
            return;
        }

        JsonMessage oMsg = new JsonMessage();
        oMsg.setHeaders(oHeaders);
        
        // This throws if the header has no method field. Every method other than import receives
        // its content as a UTF-8 string.
        if (!method.equals("import")) {
        	handleContentAsString(dataBinary, qc, oMsg);
        }
        else {
            qc.getConnectionProfile();
            
            try {
                // synchronous data object
                JsonObject content = new JsonObject();
                // For import, the raw binary goes under the "#" key so the connection can stream
                // it. A content string is only attached when the data has already been
                // materialized.
                content.put( "#", dataBinary );
                oMsg.setContent(content);

                if( dataBinary.isMaterialized() ) {
                	    try {
						oMsg.setContentString(new String(dataBinary.getBytes(), "UTF-8")); //$NON-NLS-1$
					} catch (UnsupportedEncodingException e) {
						throw new PersistenceException(21012, e);
					}
                }
                else {
                	    dataBinary.materialize(); //do another materialize at MO level. 
                }
                
                boolean bValid = qc.onMessage(oMsg);
                if (!bValid) {
                    logText("SupHandler: No valid Message Listener.", 1); //$NON-NLS-1$
                }
            } catch (MoException e) { 
                logText("SupHandler: cannot get data from moBinary." + e.toString(), 1); //$NON-NLS-1$
                throw e;
            }
        }
        
    }

    /**
     * Write the updated Security file data.
     * 
     * @param fileType security file name
     * @param fileOffset offset of the chunck in the file
     * @param fileSize total security file size
     * @param fileData file chunck data
     */
    void handleSecFileData ( String fileType, int fileOffset, int fileSize, MoBinary fileData) throws Exception {
        logText("SupHandler: handleSecFileData", 4);

        boolean success = false;
        String filePath = getSecFileName(fileType);
        
        int chunckSize = fileData.getSize();
        // A chunk whose offset is at or past the declared size is skipped without writing
        // anything. The first chunk (offset 0) truncates the file, and later chunks append to it.
        if (fileOffset < fileSize ) { // the chunck starts inside the file
            try {
                int mode = 0;
                if (fileOffset > 0) {
                    mode = Context.MODE_APPEND;
                }
                OutputStream outStream = null;
                try {
                    outStream = _context.openFileOutput( filePath, mode );
                	boolean isMaterialized = fileData.isMaterialized(); 
                	final int BUFSIZE=1024;
                    byte[] abReadBuf = new byte[BUFSIZE];
                    int iReadBytes = BUFSIZE; // just to start the read
                    int loadedBytes = 0;
	                // The loop stops at end of stream or once chunkSize bytes have been copied. A
	                // read may overshoot the final chunk by up to one buffer of 1024 bytes.
	                while( iReadBytes > 0 && loadedBytes < chunckSize){
	                    iReadBytes = fileData.readStream(abReadBuf, abReadBuf.length );
	                    if ( iReadBytes > 0 ) {
		                    outStream.write(abReadBuf, 0, iReadBytes);
		                    loadedBytes += iReadBytes;
	                    }
	                }
	                if (!isMaterialized) {
	                    fileData.releaseCookie();
	                }
                }
                catch(MoException ex ) { 
                    logText("SupHandler: Error in getting data from MoBinary." + ex.toString(), 
    	                    1); //$NON-NLS-1$
                    throw ex;
                }
                finally {
                    if (outStream != null) {
                        outStream.close();
                    }
                }
                success = true;
            } catch (IOException ex) {
                logText(fileType + " Sec File IO error: " + ex.getMessage(), 1); //$NON-NLS-1$
                throw ex;
            }
        }
        // Listeners are notified only after the last chunk, for example offset 2048 plus chunk 512
        // equals a size of 2560.
        if (success && fileSize == fileOffset + chunckSize) {
            logText("SupHandler: notify user Security file change", 4); //$NON-NLS-1$
            notifySecFileChange(fileType);
        }
    }

    /**
     * Passes the binary content as a UTF-8 string to the connection.
     * 
     * @param mBinary
     * @param qc
     * @param oMsg 
     * @throws Exception 
     */
    private void handleContentAsString( MoBinary mBinary,  final QueueConnectionImpl qc, JsonMessage oMsg) throws Exception {

        // If decoding fails, sData gets the platform-default decoding, but that value is never
        // passed to the connection.
        String sData = "{}"; //$NON-NLS-1$
        
        byte[] data = null;
        try {
            data = mBinary.getBytes();
            sData = new String(data, "UTF-8"); //$NON-NLS-1$
            oMsg.setContentString(sData);
            boolean bValid = qc.onMessage(oMsg);
            if (!bValid) {
                logText("SupHandler: No valid Message Listener.", 1); //$NON-NLS-1$
            }
        } catch (MoException e) {
            logText("SupHandler: cannot get data from moBinary." + e.toString(), 1); //$NON-NLS-1$
            throw e;
        } catch (java.io.UnsupportedEncodingException ex) {
            logText("SupHandler: caught unsupported encoding exception.", 1); //$NON-NLS-1$
            try {
                sData = new String(data);
            } catch (Exception e) {
                logText("SupHandler: cannot convert data to string.", 1); //$NON-NLS-1$
                throw e;
             }
        }        
    }

    /**
     * Returns the full path of the file that contains the End-To-End Encryption key.
     * @return the name of the file or null if not exists
     */
    public String getSyncE2EEncryptionKey() {
        return getSecFile(SECFILE_E2EE_PUBLIC_KEY);
    }
    
    /**
     * Returns the full path of the file that contains the Trusted Certificates.
     * @return the name of the file or null if not exists
     */
    public String getSyncTrustedCertificates() {
        return getSecFile(SECFILE_PUBLIC_CERTIFICATE);
    }

    /**
	 * Deletes the locally stored security files: the e2ee key and the trusted certificates
	 * of the application identifier.
	 */
	public void deleteSecFiles() {
	    String e2eeKey = getSyncE2EEncryptionKey();
	    if (e2eeKey != null ) { // delete encryption key
	    	new File(e2eeKey).delete();
	    }
	    String certificates = getSyncTrustedCertificates();
	    if (certificates != null) { // delete trusted certificates
	    	new File(certificates).delete();
	    }
	}


    
    private String getSecFile(String fileType) {
        String path = getSecFilePath(fileType);
        File file = new File(path);

        if (file.exists()) {
            return path;
        }
        return null;
    }

    private String getSecFilePath(String fileType) {
        String _fileDir = _context.getFilesDir().getAbsolutePath();
        return _fileDir  + "/" + getSecFileName(fileType); //$NON-NLS-1$
    }

    private String getSecFileName(String fileType) {
        String suffix = SECFILE_PUBLIC_CERTIFICATE_SUFFIX;
        if (SECFILE_E2EE_PUBLIC_KEY.equals(fileType)) {
            suffix = SECFILE_E2EE_PUBLIC_KEY_SUFFIX;
        }
        // Colons in the application identifier become underscores, so for example "a:b" with
        // e2eeKey gives "a_b_e2eeKey.key".
        String appId = Application.getInstance().getApplicationIdentifier().replace(':', '_');
        return  appId + "_" + fileType + suffix; //$NON-NLS-1$
    }

    
    private void notifySecFileChange( String fileType ) {
       ConnectionPropertyType propertyType = ConnectionPropertyType.Sync_TrustedCertificates;
        if (SECFILE_E2EE_PUBLIC_KEY.equals(fileType) ) {
            propertyType = ConnectionPropertyType.Sync_E2EEncryptionKey;
        }
        // This passes through onConfigurationChange, so a security file update reaches the
        // application settings and the callback just like a server configuration change.
        onConfigurationChange(propertyType.intValue(), getSecFilePath(fileType));
    }
 
    /**
     * Sends the device log files.
	 * @throws com.sybase.mo.MoException
	 * @throws java.io.IOException
	 *
     */
	public void sendDeviceLogs() throws MoException, IOException {
        logText("SupHandler: sendDeviceLogs", 4); //$NON-NLS-1$
        // This hands over a copy of the connections taken under the lock.
        Collection<QueueConnectionImpl> qcs = getAllConnections();
        // create a send device logs
        SendDeviceLogsMoObject sendDeviceLogsMoObject = new SendDeviceLogsMoObject( this );
        // send the device logs
        sendDeviceLogsMoObject.sendDeviceLogs( qcs ); 
	}
}
