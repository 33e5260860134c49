package com.sybase.mobile;

import android.content.Context;
import android.util.Log;

import com.sybase.collections.StringProperties;
import com.sybase.messaging.MclServerRmiCalls;
import com.sybase.messaging.common.AndroidContext;
import com.sybase.mo.DataEncryption;
import com.sybase.mo.MessagingClientException;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mo.MessagingService;
import com.sybase.mobile.util.e2etrace.E2ETraceService;
import com.sybase.mobile.util.e2etrace.impl.E2ETraceServiceImpl;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.sup.client.mbs.RegistryUtil;
import com.sybase.sup.client.mbs.SupHandler;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * This is the primary entry point into the messaging subsystem. The application
 * is initialized once both the application identifier and the Android Context
 * have been set. The connection to the server is configured through
 * {@link #getConnectionProperties()} and established by
 * {@link #registerApplication()} or {@link #startConnection()}.
 */
public class Application {

	/**
	 * Starts as 105, the value startConnection accepts for a first start and stopConnection waits
	 * for once a stop has finished.
	 */
	private volatile int connectionStatus = 105;
	/**
	 * Starts as 205, the value unregisterApplication waits for once an unregistration has
	 * finished.
	 */
	private volatile int registrationStatus = 205;
	 
	/**
	 * Written by the worker threads and read by the blocking wait loops, so the last error fields
	 * are volatile like the status fields.
	 */
	private volatile int lastErrorCode = 0;
	private volatile String lastErrorMessage = "";

	private String applicationIdentifier = null;
	private boolean initFlag = false;

	private String userName = null;
	private String password = null;

	private ApplicationCallback applicationCallback;
	private ApplicationSettings applicationSettings;
	private ConnectionProperties connectionProperties;
	private Context context = null;

	private static E2ETraceService e2eTraceService;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static Application instance = new Application();

	public static Application getInstance() {
		return instance;
	}
	
	private Application() {
		this.connectionProperties = new ConnectionProperties();
		this.applicationCallback = new DefaultApplicationCallback();
	}
	
	/**
	 * Creates the service lazily on first use. This is not synchronized, so two threads racing
	 * here may each call E2ETraceServiceImpl.getInstance.
	 */
	public static E2ETraceService getE2ETraceService() {
		if (Application.e2eTraceService == null) {
			Application.e2eTraceService = E2ETraceServiceImpl.getInstance();
		}
		return Application.e2eTraceService;
	}

	/**
	 * Check if connection properties have been configured properly.
	 */
	private void checkConnectionPropertiesConfigured() {
		// Initialization comes first, since MessagingClientLib has no instance until
		// checkInitialize has run.
		if (!this.initFlag) {
			throw new ApplicationRuntimeException(
					ApplicationError.APPLICATION_NOT_INITIALIZED,
					"Application has not been initialized.");
		}
		if (!MessagingClientLib.getInstance().isConfigured()) {
			throw new ConnectionPropertyException(
					ApplicationError.CONNECTION_PROPERTIES_MISSING,
					"Application connection properties are missing.");
		}
	}

	/**
	 * Returns the connection status of the application.
	 * 
	 * @return int (ConnectionStatus)
	 */
	public int getConnectionStatus() {
		return this.connectionStatus;
	}

	public void setConnectionStatus(int value) {
		this.connectionStatus = value;
	}

	/**
	 * Identifies the application.
	 * 
	 * @return String
	 */
	public String getApplicationIdentifier() {
		return this.applicationIdentifier;
	}

	/**
	 * Sets the application identifier. The identifier can only be set once.
	 * If the Android Context has already been set, the application is
	 * initialized.
	 * 
	 * @param value
	 *            String
	 * @exception ApplicationRuntimeException
	 *                if the identifier has already been set or the value is null.
	 */
	public void setApplicationIdentifier(String value) {
		// This check runs before the null check, so a second call throws
		// APPLICATION_IDENTIFIER_NOT_CHANGED even when the new value is null or equal to the old
		// one.
		if (this.applicationIdentifier != null) {
			throw new ApplicationRuntimeException(
					ApplicationError.APPLICATION_IDENTIFIER_NOT_CHANGED,
					"The value does not match the current set value. The application identifier can not be changed once set.");
		}
		if (value == null) {
			throw new ApplicationRuntimeException(
					ApplicationError.APPLICATION_IDENTIFIER_ISNULL,
					"The application identifier can not be null.");
		}
		this.applicationIdentifier = value;
		// Initialization needs both the identifier and the context, so whichever setter runs
		// second triggers it.
		if (this.context != null) {
			checkInitialize();
		}
	}
	
	/**
	 * Returns the callback that receives notifications when an event occurs.
	 * 
	 * @return ApplicationCallback
	 */
	public ApplicationCallback getApplicationCallback() {
		return this.applicationCallback;
	}

	/**
	 * Sets the callback that receives notifications when an event occurs.
	 * 
	 * @param value
	 *            ApplicationCallback
	 */
	public void setApplicationCallback(ApplicationCallback value) {
		this.applicationCallback = value;
	}
	
	/**
	 * Returns the registration status of the application.
	 * 
	 * @return int (RegistrationStatus)
	 */
	public int getRegistrationStatus() {
		return this.registrationStatus;
	}

	void setRegistrationStatus(int value) {
		this.registrationStatus = value;
	}

	/**
	 * Read-only definition for the application.
	 * 
	 * @return ApplicationSettings
	 */
	public ApplicationSettings getApplicationSettings() {
		return this.applicationSettings;
	}

	/**
	 * This property is used to define the connection to the server.
	 * 
	 * @return ConnectionProperties
	 */
	public ConnectionProperties getConnectionProperties() {
		return this.connectionProperties;
	}
	
	/**
	 * Returns the Android Context.
	 * 
	 * @return Context : The Android Context.
	 */
	public Context getApplicationContext() {
		return this.context;
	}
	
	/**
	 * Set the Android Context.
	 * @param context : The Android Context.
	 */
	public void setApplicationContext(Context context) {
		// The context is stored even after initialization. checkInitialize only runs once, so a
		// later context does not reach the messaging classes.
		this.context = context;
		if (this.applicationIdentifier != null)
			checkInitialize();
	}
	
	/**
	 * Runs at most once in effect: initFlag is set only on the last step, so any failure leaves it
	 * false and a later setter call retries the whole sequence.
	 */
	private void checkInitialize(){
		if (!initFlag) {
			if (this.applicationIdentifier == null) {
				throw new ConnectionPropertyException(
						ApplicationError.APPLICATION_IDENTIFIER_MISSING,
						"Application identifier is missing.");
			}
			try {
				// The context and the messaging client instance must be set before the listeners
				// below are added and the device ID is read from MessagingClientLib.getInstance.
				AndroidContext.setContext(this.context);
				DataEncryption.setPassword(null);
				MessagingService.MoTelephonyListener
						.initialize(this.context);
				MessagingClientLib.initInstance(this.applicationIdentifier);
				SupHandler.getInstance().setContect(this.context);
				RegistryUtil.setApplicationContext(this.context);

				this.applicationSettings = new ApplicationSettings();
				PerformanceAgentServiceImpl.getInstance().SetListener(new PerformanceListener());

				this.setChallengeListeners();
				try {
					MessagingClientLib.getInstance().addPushNotificationListener(
							new PushNotificationListener());
				} catch (MessagingClientException e) {
					throw new ApplicationRuntimeException(
							ApplicationError.SET_LISTENER_FAILED, 
							"Failed to add the push notification listener.", 
							e);
				}
				
				String deviceId = MessagingClientLib.getInstance()
						.getDeviceID();
				StringProperties oHttpHeaders = new StringProperties();
				// Every request then carries the device ID in this header. It is set here because
				// the ID is only available once the client instance exists.
				oHttpHeaders.add("X-SUP-APPCID", deviceId);

				this.connectionProperties.setHttpHeaders(oHttpHeaders);

				this.initFlag = true;
			} catch (Exception ex) {
				throw new ApplicationRuntimeException(
						getErrorCode(ex, ApplicationError.CLIENT_INITIALIZATION_FAILURE),
						"Initialize application failed. " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Registers the application with the server without waiting for the
	 * result. The application is notified of the registration status via
	 * ApplicationCallback.
	 * 
	 * {@link #registerApplication(int)}
	 * 
	 * @exception ConnectionPropertyException
	 *                if the user name in the connection properties is empty or
	 *                null, or the connection properties can not be set.
	 */
	public synchronized void registerApplication() {
		// A timeout of 0 starts registration on a background thread and returns at once.
		this.registerApplication(0);
	}
	
	/**
	 * Registers the application with the server. The application is notified
	 * of the registration status via ApplicationCallback.
	 * 
	 * @param timeout
	 *            the number of seconds to wait for the registration to
	 *            complete. If greater than zero, the call blocks until the
	 *            operation has completed (success, or error), or the timeout
	 *            period has been reached. If zero, the call returns at once.
	 *            
	 * @exception ApplicationRuntimeException
	 *                if the timeout is negative or the registration fails.
	 * @exception ConnectionPropertyException
	 *                if the user name in the connection properties is empty or
	 *                null, or the connection properties can not be set.
	 *  
	 * @throws ApplicationTimeoutException
	 *             This is thrown when the timeout is greater than zero and the
	 *             operation has not completed successfully by the time the
	 *             timeout period expires.
	 */
	public synchronized void registerApplication(final int timeout){
		
		// Unlike the other three public calls with a timeout, this one checks no state, so it can
		// run while a registration is already in progress.
		if(timeout < 0){
			throw new ApplicationRuntimeException(ApplicationError.UNKNOWN_ERROR, 
					"the timeout value should be greater than or equal to zero");
		}
		
		try {
			MessagingClientLib mcl = MessagingClientLib.getInstance();
			
			// The suffix from the connection properties goes to config property 1305. When it is
			// null, the earlier setting is kept.
			String urlPrefix = this.connectionProperties.getUrlSuffix();
			if (urlPrefix != null) {
				mcl.setConfigProperty(1305, urlPrefix);
			}
			
			String networkProtocol = this.connectionProperties
					.getNetworkProtocol();
			// Any protocol other than "https", including null, sets property 20 to false.
			if ("https".equalsIgnoreCase(networkProtocol)) {
				mcl.setConfigProperty(20, true);
			} else {
				mcl.setConfigProperty(20, false);
			}
			
			String tempUserName = connectionProperties.getUserName();
			// An empty or null user name is rejected before anything is sent to the server. The
			// password may be null.
			if (tempUserName == null || tempUserName.length() <= 0) {
				throw new ConnectionPropertyException(
						ApplicationError.REGISTRATION_WRONG_USER_FOR_DEVICE,
						"Registeration username is invalid");				
			}
			userName = tempUserName;	
			password = connectionProperties.getPassWord();
			
			// A client that is already connected (103) is shut down first, so the new connection
			// properties take effect on the next start.
			if (connectionStatus == 103) {
				mcl.shutdownClient();
			}

			mcl.setConnectionProperties(this.connectionProperties
					.getServerName(), this.connectionProperties
					.getPortNumber(), this.connectionProperties.getFarmId(),
					userName, this.connectionProperties
							.getActivationCode());
		} catch (MessagingClientException mcex) {
			// Every MessagingClientException is rethrown as a ConnectionPropertyException with the
			// same error code.
			throw new ConnectionPropertyException(
					mcex.getErrorCode(),
					"failed to set Application connectionProperties. "
							+ mcex.getMessage(), mcex);
		}
		
		// Set before the thread starts, so the wait loop below does not see the statuses left over
		// from an earlier registration or a failed start.
		registrationStatus = 202;
		if (connectionStatus == 101) connectionStatus = 105;
		applicationCallback.onRegistrationStatusChanged(
				registrationStatus, 0, "");

		Thread oRegistrationThread = new Thread("register") {
			public void run() {
				register(timeout);
			}
		};
		
		oRegistrationThread.start();

		//if the operation is synchronous, block until completion
		if (timeout != 0) {
			long beginTime = System.currentTimeMillis();
			while (this.registrationStatus != 203) {
				// Stop on a registration failure or a failed connection.
				if (this.registrationStatus == 201
						|| this.connectionStatus == 101) {
					this.registrationStatus = 201;
					throw new ApplicationRuntimeException(
							this.lastErrorCode,
							this.lastErrorMessage);
				}
				// The timeout is given in seconds, the clock in milliseconds.
				else if ((timeout * 1000 + beginTime) < System
						.currentTimeMillis()) {
					this.registrationStatus = 201;
					throw new ApplicationTimeoutException(
							ApplicationError.APPLICATION_REGISTER_TIMEOUT,
							"Unable to register application within " + timeout + " seconds.",
							new Object[] {timeout});
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						Log.d(Application.class.getName(),
								"registerApplication", ex);
					}
				}
			}
		}
	}
		
	private void register(int timeout) {		

		try {
			// With no activation code, the device is registered through MclServerRmiCalls. With a
			// code, the messaging server is only pinged.
			if (this.connectionProperties.getActivationCode() == null) {

				MclServerRmiCalls oRmi = new MclServerRmiCalls();

				// The default of 3600 seconds is used when the caller passed 0, meaning it does
				// not wait.
				int registerTimeout = 3600; // 1 hour
				if (timeout > 0) {
					registerTimeout = timeout;
				}
				
				try {
					oRmi.addDeviceRegistration(this.password, false,
							registerTimeout);
				} catch (MessagingClientException mcex) {
					// Retry the registration once.
					oRmi.addDeviceRegistration(this.password, false,
							registerTimeout);
				}
				// The next registration activates with the code the server returned.
				this.connectionProperties.setActivationCode((String) MessagingClientLib.getInstance().getConfigProperty(10002));
			} else {
				SupHandler.getInstance().pingMessagingServer();
			}
		} catch (Exception ex) {
			// Registration failures are reported only through the callback and the last error
			// fields, because this method runs on the "register" thread.
			Log.d(Application.class.getName(),
					"register", ex);
			this.lastErrorCode = getErrorCode(ex, ApplicationError.APPLICATION_REGISTRATION_FAILURE);
			this.lastErrorMessage = ex.getMessage();
			this.registrationStatus = 201;
			applicationCallback.onRegistrationStatusChanged(
					registrationStatus, this.lastErrorCode, this.lastErrorMessage);
			return;
		}
		
		// Runs only if registration succeeded. Status 203, which the blocking wait in
		// registerApplication needs, is not set in this class, so it must be set elsewhere.
		startClient();
	}

	/**
	 * Unregisters the application from the server in the background. The
	 * application is notified of the registration status via
	 * ApplicationCallback.
	 * 
	 * {@link #unregisterApplication(int)}
	 */
	public synchronized void unregisterApplication(){
		this.unregisterApplication(0);
	}
	/**
	 * Unregisters the application from the server. The application is notified
	 * of the registration status via ApplicationCallback.
	 * 
	 * @param timeout
	 *            If zero, the operation runs in the background. Otherwise the
	 *            call blocks until the operation has completed (success, or
	 *            error), or the timeout period in seconds has been reached.
	 * @throws ApplicationTimeoutException
	 *             This is thrown when the timeout is greater than zero and the
	 *             operation has not completed successfully by the time the
	 *             timeout period expires.
	 */
	public synchronized void unregisterApplication(final int timeout) {
		if(timeout < 0){
			throw new ApplicationRuntimeException(ApplicationError.UNKNOWN_ERROR, 
					"the timeout value should be greater than or equal to zero");
		}
		registrationStatus = 204;
		applicationCallback.onRegistrationStatusChanged(
				registrationStatus, 0, "");
		
		// With a timeout of 0 the work runs on a thread. Otherwise unregister runs on the calling
		// thread, so the loop below starts only after it has finished.
		if (timeout == 0) {
			Thread oRegistrationThread = new Thread("unregister") {
				public void run() {
					unregister(timeout);
				}
			};
			
			oRegistrationThread.start();
		} else {
			unregister(timeout);

			long beginTime = System.currentTimeMillis();
			// The timeout error reuses the registration timeout code and message, not
			// APPLICATION_UNREGISTER_TIMEOUT.
			while (this.registrationStatus != 205) {
				// Stop on a registration failure.
				if (this.registrationStatus == 201) {
					this.registrationStatus = 201;
					throw new ApplicationRuntimeException(
							this.lastErrorCode,
							this.lastErrorMessage);
				}
				// The timeout is given in seconds, the clock in milliseconds.
				else if ((timeout * 1000 + beginTime) < System
						.currentTimeMillis()) {
					this.registrationStatus = 201;
					throw new ApplicationTimeoutException(
							ApplicationError.APPLICATION_REGISTER_TIMEOUT,
							"Unable to register application within " + timeout + " seconds.",
							new Object[] {timeout});
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						Log.d(Application.class.getName(),
								"unregisterApplication", ex);
					}
				}
			}
		}
	}

	private void unregister(int timeout) {
		try {
			MclServerRmiCalls oRmi = new MclServerRmiCalls();			

			int deleteTimeout = 3600; // 1 hour
			if (timeout > 0) {
				deleteTimeout = timeout;
			}			
			
			// The local steps run only if the server deletion succeeds. A failure in any one of
			// them skips the rest and reports 201.
			oRmi.deleteDeviceRegistration(deleteTimeout);
			this.connectionProperties.setActivationCode(null);
			SupHandler.getInstance().deleteSecFiles();
			MessagingClientLib.getInstance().clearServerVerificationKey();

			applicationSettings.resetIsRegistered();
			
			this.registrationStatus = 205;
			applicationCallback.onRegistrationStatusChanged(
					205, 0, "");
		} catch (Exception ex) {
			Log.d(Application.class.getName(),
					"unregister", ex);
			this.lastErrorCode = getErrorCode(ex, ApplicationError.UNKNOWN_ERROR);
			this.lastErrorMessage = ex.getMessage();
			this.registrationStatus = 201;
			applicationCallback.onRegistrationStatusChanged(
					registrationStatus, this.lastErrorCode, this.lastErrorMessage);
		}
	}

	private void startClient() {
		try {
			// Status 102 is reported before the checks below, so listeners may see 102 followed at
			// once by 101.
			connectionStatus = 102;
			applicationCallback.onConnectionStatusChanged(
					connectionStatus, 0, "");

			// Failures are not thrown. They set status 101 and the last error fields, which the
			// blocking loops check.
			checkConnectionPropertiesConfigured();
			SupHandler.getInstance().initialize();
			MessagingClientLib.getInstance().startClient();
		} catch (Exception ex) {
			Log.d(Application.class.getName(),
					"startClient", ex);
			this.lastErrorCode = getErrorCode(ex, ApplicationError.CONNECTION_START_FAILURE);
			this.lastErrorMessage = ex.getMessage();
			this.connectionStatus = 101;
			applicationCallback.onConnectionStatusChanged(
					connectionStatus, this.lastErrorCode, this.lastErrorMessage);
		}
	}
	
	private void setChallengeListeners() {
		try {
			MessagingClientLib.setCertificateChallengeListener(new CertificateChallengeListener());
			MessagingClientLib.setHTTPAuthChallengeListener(new AuthenticationChallengeListener());
			MessagingClientLib.setHTTPErrorListener(new HTTPCommunicationListener());
		} catch (MessagingClientException e) {
			throw new ApplicationRuntimeException(
					ApplicationError.SET_LISTENER_FAILED, 
					"Failed to set the challenge listeners.", 
					e);
		}
	}

	/**
	 * Starts the connection to the server without waiting for the result. The
	 * application is notified of the connection status via ApplicationCallback.
	 */
	public synchronized void startConnection() {
		this.startConnection(0);
	}

	/**
	 * Starts the connection to the server if it is disconnected or failed.
	 * The application is notified of the connection status via
	 * ApplicationCallback.
	 * 
	 * @param timeout
	 *            If greater than zero, the call blocks until the operation has
	 *            completed (success, or error), or the timeout period in
	 *            seconds has been reached.
	 * @throws ApplicationTimeoutException
	 *             This is thrown when the timeout is greater than zero and the
	 *             operation has not completed successfully by the time the
	 *             timeout period expires.
	 */
	public synchronized void startConnection(int timeout) {

		if(timeout < 0){
			throw new ApplicationRuntimeException(ApplicationError.UNKNOWN_ERROR, 
					"the timeout value should be greater than or equal to zero");
		}
		
		// Only a disconnected (105) or failed (101) connection is started. In any other state the
		// call does nothing and returns at once, whatever the timeout.
		if (connectionStatus == 105 || 
				connectionStatus == 101) {
			startClient();

			if (timeout > 0) {
				long beginTime = System.currentTimeMillis();
				// Nothing in this class sets 103, so reaching it depends on a status update from
				// outside, through setConnectionStatus.
				while (this.connectionStatus != 103) {
					// Stop on a connection failure.
					if (this.connectionStatus == 101) {
						throw new ApplicationRuntimeException(
								this.lastErrorCode,
								this.lastErrorMessage);
					}
					// The timeout is given in seconds, the clock in
					// milliseconds.
					else if ((timeout * 1000 + beginTime) < System
							.currentTimeMillis()) {
						// On timeout the status goes back to 105, so a later startConnection is
						// accepted.
						this.connectionStatus = 105;
						throw new ApplicationTimeoutException(
								ApplicationError.APPLICATION_CONNECT_TIMEOUT,
								"Unable to connect to server within " + timeout + " seconds.",
								new Object[] {timeout});
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							Log.d(Application.class.getName(),
									"startConnection", ex);
						}
					}
				}
			}
		}
	}

	private void stopClient() {
		try {
			connectionStatus = 104;
			applicationCallback.onConnectionStatusChanged(
					connectionStatus, 0, "");

			MessagingClientLib.getInstance().shutdownClient();
		} catch (Exception ex) {
			Log.d(Application.class.getName(),
					"stopClient", ex);
			this.lastErrorCode = getErrorCode(ex, ApplicationError.CONNECTION_STOP_FAILURE);
			this.lastErrorMessage = ex.getMessage();
			this.connectionStatus = 101;
			applicationCallback.onConnectionStatusChanged(
					connectionStatus, this.lastErrorCode, this.lastErrorMessage);
		}
	}

	/**
	 * Stops the connection to the server without waiting for the result. The
	 * application is notified of the connection status via ApplicationCallback.
	 */
	public synchronized void stopConnection() {
		this.stopConnection(0);
	}

	/**
	 * Stops the connection to the server if it is connected, failed or
	 * modified. The application is notified of the connection status via
	 * ApplicationCallback.
	 * 
	 * @param timeout
	 *            If greater than zero, the call blocks until the operation has
	 *            completed (success, or error), or the timeout period in
	 *            seconds has been reached.
	 * @throws ApplicationTimeoutException
	 *             This is thrown when the timeout is greater than zero and the
	 *             operation has not completed successfully by the time the
	 *             timeout period expires.
	 */
	public synchronized void stopConnection(int timeout) {

		if(timeout < 0){
			throw new ApplicationRuntimeException(ApplicationError.UNKNOWN_ERROR, 
					"the timeout value should be greater than or equal to zero");
		}
		
		// Stops only from connected (103), failed (101) or 106. In any other state the call does
		// nothing.
		if (connectionStatus == 103
				|| connectionStatus == 101
				|| connectionStatus == 106) {
			stopClient();

			if (timeout > 0) {
				long beginTime = System.currentTimeMillis();
				// As with 103, no line in this class sets 105 after a stop, so the loop waits for
				// an outside update.
				while (this.connectionStatus != 105) {
					// Stop on a connection failure.
					if (this.connectionStatus == 101) {
						throw new ApplicationRuntimeException(
								this.lastErrorCode,
								this.lastErrorMessage);
					}
					// The timeout is given in seconds, the clock in
					// milliseconds.
					else if ((timeout * 1000 + beginTime) < System
							.currentTimeMillis()) {
						// On timeout the status becomes 101, which lets both startConnection and
						// stopConnection be tried again.
						this.connectionStatus = 101;
						throw new ApplicationTimeoutException(
								ApplicationError.APPLICATION_DISCONNECT_TIMEOUT,
								"Unable to disconnect from server within " + timeout + " seconds.",
								new Object[] {timeout});
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							Log.d(Application.class.getName(),
									"stopConnection", ex);
						}
					}
				}
			}
		}
	}

	/**
	 * The code of a MessagingClientException always wins. Otherwise defaultValue is used, and a
	 * defaultValue of 0 falls back to UNKNOWN_ERROR.
	 */
	private int getErrorCode(Exception e, int defaultValue) {
		int result = ApplicationError.UNKNOWN_ERROR;

		if (defaultValue != 0) {
			result = defaultValue;
		}
		if (e instanceof MessagingClientException) {
			result = ((MessagingClientException) e).getErrorCode();
		}
		return result;
	}
	
	/**
	 * Turns the multi-valued header table into StringProperties, keeping only the first value of
	 * each header. Headers with no values are skipped.
	 */
	static void onHttpCommunicationError(int errorCode, String sMessage,
			Hashtable oHttpHeaders) {
		StringProperties stringProps = new StringProperties();
		if (oHttpHeaders != null) {
			Set keys = oHttpHeaders.keySet();
			for (Object oKey : keys) {
				// Each value is assumed to be a Vector of Strings. Any other type throws
				// ClassCastException here.
				Vector<String> values = (Vector<String>) oHttpHeaders
						.get(oKey);
				if (values.size() > 0) {
					stringProps.add((String)oKey, values.get(0));
				}
			}
		}
		getInstance().getApplicationCallback()
				.onHttpCommunicationError(errorCode, sMessage, stringProps);
	}
	
	/**
	 * Downloads the customization bundle asynchronously on a background
	 * thread. The method returns before the download is complete.
	 * 
	 * If the output stream is null, the callback method
	 * {@link ApplicationCallback#onCustomizationBundleDownloadComplete} is
	 * notified with an error and nothing is downloaded.
	 * 
	 * @param out
	 *            - OutputStream object created and assigned by the caller.
	 * 
	 */
	public void beginDownloadCustomizationBundle(final OutputStream out) {
		// A null stream is reported through the callback with a null bundle ID rather than thrown.
		if (out == null) {
			applicationCallback.onCustomizationBundleDownloadComplete(
					null, 
					ApplicationError.DOWNLOAD_RESOURCE_BUNDLE_STREAM_IS_NULL, 
					"Output Stream is null.");
			return;
		}

		Thread downloadThread = new Thread("DownloadResourceBundle") {
			public void run() {
				try {
					MDCMoObject mdcMo = new MDCMoObject();
					// A null bundle ID is passed when no specific bundle is requested.
					mdcMo.downloadMetadataContainer(null, out);
				}
				catch(RuntimeException ex)
				{
					throw ex;
				}
			}
		};
		downloadThread.start();
	}
	
	/**
	 * Downloads the given customization bundle asynchronously on a background
	 * thread. The method returns before the download is complete.
	 * 
	 * If the output stream is null, the callback method
	 * {@link ApplicationCallback#onCustomizationBundleDownloadComplete} is
	 * notified with an error and nothing is downloaded.
	 * 
	 * @param customizationBundleID
	 *            - Id of the customization bundle to be downloaded.
	 * @param out
	 *            - OutputStream object created and assigned by the caller.
	 * 
	 */
	public void beginDownloadCustomizationBundle(final String customizationBundleID,
			final OutputStream out) {
		// Same null-stream handling as the single-argument overload.
		if (out == null) {
			applicationCallback.onCustomizationBundleDownloadComplete(
					null, 
					ApplicationError.DOWNLOAD_RESOURCE_BUNDLE_STREAM_IS_NULL, 
					"Output Stream is null.");
			return;
		}

		Thread downloadThread = new Thread("DownloadResourceBundle") {
			public void run() {
				try {
					MDCMoObject mdcMo = new MDCMoObject();
					mdcMo.downloadMetadataContainer(customizationBundleID, out);
				} catch (RuntimeException ex) {
					throw ex;
				}
			}
		};
		
		downloadThread.start();
	}	
}
