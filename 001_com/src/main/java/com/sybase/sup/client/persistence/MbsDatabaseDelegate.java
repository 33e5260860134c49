/*
 * Implements a message-based persistence delegate. Login, subscription changes and synchronize
 * requests are sent as JSON messages over a queue connection instead of running a direct sync.
 * sendMessage gives each request headers for protocol version, package, method, a base64
 * personalization block, base64 credentials and a generated id. Replies enter through the
 * package-private notify methods, which update a static login status or wake a thread blocked in
 * onlineLogin or synchronize. Subscription state is read and written in the local database through
 * SubscriptionManager, and every connection acquired for this is released in a finally block.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.afx.DatabaseBase;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.PidUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.StringList;
import com.sybase.mobile.Application;
import com.sybase.mobile.ConnectionPropertyType;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.SUPOnlineLoginStatus;
import com.sybase.persistence.SyncStatusListener;
import com.sybase.persistence.SynchronizationContext;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.persistence.SynchronizationRequest;
import com.sybase.persistence.SynchronizeException;
import com.sybase.persistence.UpgradeUtil;
import com.sybase.sup.client.mbs.MessageUtil;
import com.sybase.sup.client.mbs.QueueConnection;
import com.sybase.sup.client.mbs.QueueConnectionImpl;
import com.sybase.sup.client.mbs.RegistryUtil;
import com.sybase.sup.client.mbs.SubmitIdGenerator;
import com.sybase.sup.client.mbs.SubscriptionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MbsDatabaseDelegate extends DatabaseDelegate 
{
    /**
     * Monitor shared by beginSynchronize, notifySynchronizeFinished and synchronize; it guards
     * isSynchronizeFinished and carries the notifyAll that ends a blocking synchronize.
     */
    private Object _synchronizeLock = new Object();
    
    /**
     * Lists are created only on first registration, so an entity with no delegates yields null
     * from getBackendSearchDelegate, not an empty list.
     */
    protected Map<String, ArrayList<BackendSearchDelegate>> searchDelegateMap = new HashMap<String, ArrayList<BackendSearchDelegate>>();

    public void addBackendSearchDelegate(String entityName, BackendSearchDelegate delegate) {
    	// Registering the same delegate twice appends it twice; duplicates are not filtered.
    	if (!searchDelegateMap.containsKey(entityName)) {
    		searchDelegateMap.put(entityName, new ArrayList<BackendSearchDelegate>());
    	}
    	searchDelegateMap.get(entityName).add(delegate);
    }
    
    public List<BackendSearchDelegate> getBackendSearchDelegate(String entityName) {
    	return searchDelegateMap.get(entityName);
    }
    
	@Override
	protected void resetDownloadTime(ConnectionWrapper conn) {
		
	}

	/**
	 * Always reports synchronized, and getLastSynchronizationTime always returns the current time,
	 * so neither can reveal stale data.
	 */
	@Override
	public boolean isSynchronized(String syncGroup) {
		return true;
	}
	@Override
	public Date getLastSynchronizationTime(String synchronizationGroup) {
		return Calendar.getInstance().getTime();
	}

	/**
	 * Sends the login request, then polls the shared status up to 3000 times at 100 ms each, about
	 * 300 seconds in all. Only status 0 returns true; a failure (1) or a status still pending (2)
	 * after the last poll returns false.
	 */
	@Override
	public boolean onlineLogin(String userName, String password) {
		beginOnlineLogin(userName, password);
		// poll every 100 ms while the login is still pending (status 2)
		for (int i = 0; i < 3000 && _loginStatus.getStatus() == 2; i ++) {
			try {
				// A thread joining itself cannot finish, so this is a 100 ms sleep; an interrupt
				// is swallowed and polling continues.
				Thread.currentThread().join(100);
			} catch (InterruptedException e) {
			}
		}
		if(_loginStatus.getStatus() == 0)
			return true;
		else
			return false;
	}
	
	@Override
	public int getSubscriptionStatus() {
		// Returns 0 without opening a connection when the database file does not exist.
		if (!this.databaseExists()) return 0;
		 ConnectionWrapper conn = acquireDBReadConnection();
		 try{
		 return SubscriptionManager.selectSubscriptionStatus(conn, fullPackageName);
		 } finally {
			 releaseDBConnection();
		 }
	}

	
	/**
	 * Static, so one login status is shared by every instance; this class uses 2 for pending, 0
	 * for success and 1 for failure.
	 */
	private static volatile SUPOnlineLoginStatus _loginStatus = new SUPOnlineLoginStatus();
	/**
	 * Id of the newest login request; replies carrying any other id are ignored, so only the
	 * latest login can change the status.
	 */
	private static String _lastOnLineLoginId = null;

	@Override
	public void loginToSync(String username, String password) 
	{
		try {
			checkIfInitialized();
			// After a successful offline login the online login is started but not awaited;
			// otherwise the call blocks in onlineLogin, and a false result throws 21125 with the
			// status text. Any exception, that one included, fires onLoginFailure and is rethrown
			// as SynchronizeException 23300.
			if (offlineLogin(username, password)) {
				// no need to online login
				beginOnlineLogin(username, password);
			} else {
				// online login
				if (!onlineLogin(username, password)) {
					throw new PersistenceException(21125, _loginStatus.toString());
				}
			}
		} catch (Exception ex) {
			getCallbackHandler().onLoginFailure();
			throw new SynchronizeException(23300, ex.toString(), ex);
		}
	}
	
	void notifyOnlineLoginFailed(String id, int code, String msg) {
		// A reply for an older login is dropped; a null id throws NullPointerException.
		if (id.equals(_lastOnLineLoginId)) {
			_loginStatus.setCode(code);
			_loginStatus.setMessage(msg);
			_loginStatus.setStatus(1);
		}
	}
	
	void notifyOnlineLoginSuccess(String id) {
		if (id.equals(_lastOnLineLoginId)) {
			// Saves the credentials that beginOnlineLogin placed in the profile before sending.
			String username = getSynchronizationProfile().getUserName();
			String password = getSynchronizationProfile().getPassword();
			saveAuthentication(username, password);
			_loginStatus.setCode(200);
			_loginStatus.setMessage("Login successful");
			_loginStatus.setStatus(0);
		}
	}
	
	/**
	 * Set when a synchronize reply arrives and reset by synchronize after its wait, so a finish
	 * signalled before the wait starts is still seen.
	 */
	private boolean isSynchronizeFinished = false;
	void notifySynchronizeFinished(boolean success) {
		synchronized(_synchronizeLock) {
			isSynchronizeFinished = true;
			_synchronizeLock.notifyAll();
		}
	}
	
	@Override
	protected void startDatabaseService() {
		// The outer check skips locking once started; the inner check under the monitor installs
		// the listener only once.
		if (!serviceStarted) {
			synchronized (this) {
				if (!serviceStarted) {
					getQueueConnection().setListener(new MessageListenerImpl(this));
					serviceStarted = true;
				}
			}
		}
	}

	@Override
	public void recover() 
	{
		// The write connection is held across the check, the wipe and the send; if
		// checkIfSubscribed throws, nothing is cleaned.
		acquireDBWriteConnection();
		try {
			checkIfSubscribed();
			cleanAllData(true);
			sendMessage("recover");
		} finally {
			releaseDBConnection();
		}
	}

	@Override
	public void subscribe() 
	{
	    ConnectionWrapper connWrapper =  acquireDBWriteConnection();
        try {
            checkIfUnsubscribed();
            // Data left by a pending unsubscribe is wiped before subscribing again. Status 2 is
            // written after the message is sent, the same value resumeSubscription writes.
            if (SubscriptionManager.isUnsubscribedPending(connWrapper, getFullPackageName())) {
                cleanAllData(true);
            }
            sendMessage("subscribe");
            int state = 2;
            SubscriptionManager.updateSubscriptionStatus(connWrapper, getFullPackageName(), state, "subscribe");
        } finally {
            releaseDBConnection();
        }
	}

	@Override
	public void unsubscribe() 
	{
	    ConnectionWrapper connWrapper =  acquireDBWriteConnection();
        try {
            checkIfSubscribed();
            sendMessage("unsubscribe");
            SubscriptionManager.updateSubscriptionStatus(connWrapper, getFullPackageName(), 0, "unsubscribe");
        } finally {
            releaseDBConnection();
        }
	}

	@Override
	public void deleteDatabase() {
		// Parameter delegates and personalization are reset before the files are removed. Clearing
		// the client id, detaching the listener and resetting serviceStarted lets
		// startDatabaseService install the listener again. The configuration is cleared even when
		// no database exists.
		synchronized (this) {
			checkIfInitialized();
			synchronized (this) {
				// reset parameter entity delegates.
				Iterator<ClassDelegate> it = delegateList.iterator();
				while (it.hasNext()) {
					ClassDelegate cd = it.next();
					if (cd instanceof SyncParamEntityDelegate) {
						SyncParamEntityDelegate spd = (SyncParamEntityDelegate) cd;
						spd.reset();
					}
				}
				if (getPersonalizationParameters() != null) {
					getPersonalizationParameters().reset();
				}
				if (DatabaseBase.databaseExists(DSI)) 
				{
					Log.d(MbsDatabaseDelegate.class.getName(), "Close DB Connection.");
					closeDBConnection();
					Log.d(MbsDatabaseDelegate.class.getName(), "Delete Database.");
					DatabaseBase.deleteDatabase(DSI);
					databaseCreated = false;
					RegistryUtil.resetCid();
					getQueueConnection().setListener(null);
					serviceStarted = false;
				}
			}
			DSI.setConfiguration(null);
		}
	}
	

	@Override
	public void suspendSubscription()
	{
		ConnectionWrapper connWrapper = acquireDBWriteConnection();
		try {
			checkIfSubscribed();
			sendMessage("suspend");
			SubscriptionManager.updateSubscriptionStatus(connWrapper, getFullPackageName(), 10, "suspend");
		} finally {
			releaseDBConnection();
		}
	}

	@Override
	public void resumeSubscription()
	{
		ConnectionWrapper connWrapper = acquireDBWriteConnection();
		try {
			checkIfSubscribed();
			sendMessage("resume");
			SubscriptionManager.updateSubscriptionStatus(connWrapper, getFullPackageName(), 2,
					"resume");
		} finally {
			releaseDBConnection();
		}
	}

	@Override
	public void submitPendingOperations() {
		submitPendingOperations(null);
	}

	@Override
	public void synchronize() {
	    synchronize(null,null,null);
	}
	
	@Override
	public void synchronize(String synchronizationGroups) {
	    synchronize(synchronizationGroups,null,null);
	}
	
	@Override
	public void synchronize(String synchronizationGroups, Object userContext, SyncStatusListener listener) {
		// A null group name leaves the list null, and beginSynchronize then uses every group in
		// the metadata.
		GenericList<SynchronizationGroup> list = null;
		if (synchronizationGroups != null){
			list = new GenericList<SynchronizationGroup>();
			list.add(getSynchronizationGroup(synchronizationGroups));
		}
		beginSynchronize(list, userContext, true);
		// Blocks until notifySynchronizeFinished sets the flag, rechecking at least every minute,
		// so the wait has no overall limit. Only an interrupt ends it early, with a warning. The
		// finally block resets the flag for the next call.
		synchronized(_synchronizeLock) {
			try {
				while (!isSynchronizeFinished) {
					_synchronizeLock.wait(1000 * 60);
				}
			} catch (InterruptedException e) {
				getLogger().warn("Waiting for synchronize finish time out.");
				Log.w("MbsDatabaseDelegate", "synchronize", e);
			} finally {
				isSynchronizeFinished = false;
			}
		}
	}

	@Override
	public void beginSynchronize(GenericList<SynchronizationGroup> synchronizationGroups, Object context, boolean uploadOnly) {
	    // Only null or a String is accepted, because the context is sent as a string field of the
	    // message.
	    if(context != null && !(context instanceof String)){
	        throw new IllegalArgumentException("The parameter context must be String for MBS beginSynchronize. " + context);
	    }
		// The subscription check, the callback and the send all run under the lock.
		// notifySynchronizeFinished re-enters the same monitor, which is allowed.
		synchronized (_synchronizeLock) {
			checkIfSubscribed();
			if(synchronizationGroups == null){
				synchronizationGroups = new GenericList<SynchronizationGroup>();
				for (String name : metadata.getSynchronizationGroups()) {
					synchronizationGroups.add(getSynchronizationGroup(name));
				}
			}
			SynchronizationContext syncContext = new SynchronizationContext();
			syncContext.setUserContext(context);
			syncContext.setStatus(1);
			int action = getCallbackHandler().onSynchronize(synchronizationGroups, syncContext);
			// 0 means the callback postponed the synchronization
			if (action == 0) {
				// Marking the sync finished lets a blocking synchronize return instead of waiting
				// for a reply that is never requested.
				notifySynchronizeFinished(false);
				return;
			}
			JsonObject content = new JsonObject();
			// Group names are joined with commas: groups A and B give "A,B".
			StringBuffer groups = new StringBuffer();
			boolean first = true;
			Iterator<SynchronizationGroup> prit = synchronizationGroups.iterator();
			while (prit.hasNext()) {
				SynchronizationGroup item = prit.next();
				if(first) {
					groups.append(item.getName());
					first = false;
				} else {
					groups.append(",").append(item.getName());
				}
			}
			content.setString("groups", groups.toString());
			if (context != null) {
				content.setString("context", (String)context);
			}
			sendMessage("synchronize", content);
		}
	}

	/**
	 * Status 0 and 3 count as not subscribed; checkIfUnsubscribed below accepts exactly those two
	 * values.
	 */
	void checkIfSubscribed() {
	    try {
	        ConnectionWrapper con = acquireDBReadConnection();
    	    int status = SubscriptionManager.selectSubscriptionStatus(con, fullPackageName);
    		if(status == 0 || status == 3) {
    			throw new PersistenceException(21124, "the package hasn't been subscribed");
    		}
	    } finally {
	        releaseDBConnection();
	    }
	}

	void checkIfUnsubscribed() {
        try {
            ConnectionWrapper con = acquireDBReadConnection();
            int status = SubscriptionManager.selectSubscriptionStatus(con, fullPackageName);
            if(status != 0 && status != 3) {
                throw new PersistenceException(21083, "the package has already been subscribed");
            }
        } finally {
            releaseDBConnection();
        }
    }

	/**
	 * Builds a JSON object of personalization values, encoded as base64 of its UTF-8 text, or
	 * returns null without personalization parameters. Keys named username or password (any case)
	 * replace the profile credentials, first from server values and then from session values, so a
	 * session value wins.
	 */
	String getPpmHeader() {
		JsonObject json = new JsonObject();
		AbstractPersonalizationParameters pp = getPersonalizationParameters();
		String userName = getSynchronizationProfile().getUserName();
		String password = getSynchronizationProfile().getPassword();
		if (pp != null) {
			if (pp.hasServerPK) {
				GenericList<ServerPersonalization> listServerPersonalization;
				listServerPersonalization = pp.serverDelegate.findAll();
				for (ServerPersonalization item : listServerPersonalization) {
					if (item.getKey_name().equalsIgnoreCase("username")) {
						userName = item.getValue();
					} else if (item.getKey_name().equalsIgnoreCase("password")) {
						password = item.getValue();
					} else {
						json.put(item.getKey_name(), item.getValue());
					}
				}
			}
			if (pp.hasClientPK) {
				GenericList<ClientPersonalization> clientPersonalization = pp.clientDelegate.findAll();
				for (ClientPersonalization item : clientPersonalization) {
					json.put(item.getKey_name(), item.getValue());
				}
			}
			Map<String, String> sessionPK = pp.sessions;
			for(String key : sessionPK.keySet()) {
				if (key.equalsIgnoreCase("username")) {
					userName = sessionPK.get(key);
				} else if (key.equalsIgnoreCase("password")) {
					password = sessionPK.get(key);
				} else {
					json.put(key, sessionPK.get(key));
				}
			}
			// Written last, so these replace any same-named entry put earlier, such as a client
			// key called username.
			json.put("username", userName);
			json.put("password", password);
			byte []bin = StringUtil.toUTF8(json.toString());
			return BinaryUtil.toStringBase64(bin);
		}
		return null;
	}

	/**
	 * The domain comes from the profile, else from a non-empty application setting, else
	 * "default". For example, user u with password p and no domain set encodes "u@default:p" as
	 * base64.
	 */
	String getUpaHeader() {
		String domainName = "default";
		if (getSynchronizationProfile().getDomainName() != null) {
			domainName = getSynchronizationProfile().getDomainName();
		} else {
			String temp = Application.getInstance().getApplicationSettings()
					.getStringProperty(ConnectionPropertyType.DomainName);
			if (temp != null && temp.length() > 0) {
				domainName = temp;
			}
		}
		String username = getSynchronizationProfile().getUserName() + "@" + domainName;
		String password = getSynchronizationProfile().getPassword();
		byte []bin = StringUtil.toUTF8(username + ":" + password);
		return BinaryUtil.toStringBase64(bin);
	}
	
	String getDbPath() {
		return getConnectionProfile().getProperty("databaseFile");
	}
	
	private void sendMessage(String method) {
		sendMessage(method, new JsonObject());
	}
	
	private void sendMessage(String method, JsonObject content) {
		JsonMessage message = new JsonMessage();
		JsonObject headers = message.getHeaders();
		// Only subscribe carries the os header, and only synchronize carries nosub=false.
		if (method.equals("subscribe")){
			headers.setString("os", PidUtil.getOSName());
		}else if(method.equals("synchronize")){
			headers.put("nosub", false);
		}
		headers.setString("pv", "" + this.getProtocolVersion());
		headers.setString("pkg", getFullPackageName());
		headers.setString("method", method);
		// getPpmHeader is evaluated twice here, reading the personalization stores each time.
		if (getPpmHeader() != null) {
			headers.put("ppm", getPpmHeader());
		}
		headers.put("upa", getUpaHeader());
		headers.put("id", generateLocalId());
		message.setContent(content);
		// Sends are serialized on this instance's monitor, the same one that guards lazy creation
		// of the queue connection.
		synchronized (this) {
			getQueueConnection().send(message);
		}
	}
	

	@Override
	protected StringList constructCreateStatements() 
	{
		StringList statements = super.constructCreateStatements();
		for (String sql : MessageUtil.constructCreateStatements()) {
			statements.add(sql);
		}
		return statements;
	}

	@Override
	public boolean createDatabase() {
		// Runs only for a new database: it initializes the message id generator, stores the
		// registry client id and records schema version 1.
		boolean isDBNew = super.createDatabase();
		if (isDBNew) {
			synchronized (this) {
				ConnectionWrapper conn = acquireDBWriteConnection();
				MessageUtil.innitializeMBSGenerator(conn);
				int cid = RegistryUtil.getCid();
				SubmitIdGenerator.updateCid(conn, cid);
				releaseDBConnection();
				UpgradeUtil.updateSchemaVersion(this, 1);
			}
		}
		return isDBNew;
	}

	@Override
	public void beginOnlineLogin(String userName, String password) {
		getSynchronizationProfile().setUserName(userName);
		getSynchronizationProfile().setPassword(password);
		AbstractPersonalizationParameters pp = getPersonalizationParameters();
		pp.setUsername(userName);
		pp.setPassword(password);
		pp.saveUserNamePassword();
		JsonMessage message = new JsonMessage();
		JsonObject headers = message.getHeaders();
		JsonObject content = new JsonObject();
		headers.setString("os", PidUtil.getOSName());
		headers.setString("pkg", getFullPackageName());
		headers.setString("pv", "" + this.getProtocolVersion());
		headers.setString("method", "login");
		_lastOnLineLoginId = generateLocalId() + "";
		headers.put("id", _lastOnLineLoginId);
		headers.put("upa", getUpaHeader());
		message.setContent(content);
		// Pending is set before the send, so a fast reply cannot be overwritten by the pending
		// value.
		_loginStatus.setStatus(2);
		getQueueConnection().send(message);
	}

	/**
	 * Unlike checkIfSubscribed, only status 0 counts as unsubscribed here; status 3 returns true.
	 */
	boolean isSubscribed() {
		try {
			ConnectionWrapper con = acquireDBReadConnection();
			int status = SubscriptionManager.selectSubscriptionStatus(con, getFullPackageName());
			return status != 0;
		} finally {
			releaseDBConnection();
		}
	}

	@Override
	public int getSchemaVersion() {
		return 1;
	}

    @Override
    protected StringList getCreatePublicationStatement() {
        return null;
    }

    @Override
    void createTableSynchronizedConstraint(StringBuffer createTableSql, boolean synchronizeDownload, boolean localTable) {
        // Every table gets "synchronize off", whatever the flags passed in.
        createTableSql.append(",synchronize off");
    }

	@Override
	public void closeDBConnection() 
	{
		synchronized (this) {
			// Only the lock manager payload is cleared and its reference dropped; no database
			// handle is closed here.
			if (lockManager != null) {
				lockManager.clearPayload();
				lockManager = null;
			}
		}
	}

	@Override
	public GenericList<SynchronizationRequest> getBackgroundSyncRequests() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public QueueConnection getQueueConnection() {
		// Double-checked lazy creation. The connection is built once from the current profile and
		// lock manager and reused afterwards.
		if (_queueConnection == null) {
			synchronized (this) {
				if (_queueConnection == null) {
					_queueConnection = new QueueConnectionImpl(getConnectionProfile(), getLockManager());
				}
			}
		}
		return _queueConnection;
	}

	@Override
	public long generateId() {
		checkIfInitialized();
		return MbsKeyGenerator.getInstance(fullPackageName).generateSurrogateKey();
	}
	
	@Override
	protected String getRemoteId() {
		try {
			// Reads the first key generator row. A remote id of "." means none and yields null,
			// and any exception is logged and also yields null.
			GenericList<MbsKeyGenerator> keys = MbsKeyGenerator.getInstance(fullPackageName).findAll();
			if (keys.size() > 0) {
				String remoteId = keys.get(0).getRemoteId();
				if (".".equals(remoteId))
					return null;
				return remoteId;
			}
		} catch (Exception ex) {
			Log.d(MbsDatabaseDelegate.class.getName(), "getRemoteId", ex);
		}
		return null;
	}
	
}
