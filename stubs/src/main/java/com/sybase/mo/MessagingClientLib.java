// Replacement of the messaging client (stubs/): keeps typed configuration values and a device id
// in <filesDir>/mcl_<appId>.cfg, and talks over HTTP to the server named by configuration values
// 1 (server), 2 (port), 1305 (URL prefix) and 20 (HTTPS): a remote call is a POST to <prefix>/mo,
// and while the client is started it polls <prefix>/poll for server-to-client items
// (configuration values, calls of registered client objects, push notifications, states).
// StandInMessagingServer is the server side of this format (MoWire).
package com.sybase.mo;

import android.content.Context;

import com.sybase.mo.MessagingClientListeners.CertificateChallengeListener;
import com.sybase.mo.MessagingClientListeners.ClientInitializeListener;
import com.sybase.mo.MessagingClientListeners.ConfigurationChangeListener;
import com.sybase.mo.MessagingClientListeners.ConnectionStateListener;
import com.sybase.mo.MessagingClientListeners.HTTPAuthChallengeCredentials;
import com.sybase.mo.MessagingClientListeners.HTTPAuthChallengeListener;
import com.sybase.mo.MessagingClientListeners.HTTPErrorListener;
import com.sybase.mo.MessagingClientListeners.PushNotificationListener;
import com.sybase.mo.MessagingClientListeners.RequestListener;
import com.sybase.messaging.common.AndroidContext;
import com.sybase.persistence.SSOCertManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MessagingClientLib {
    // error codes of the communication layer
    static final int COMMUNICATION_NO_SERVER = 558;
    static final int COMMUNICATION_BAD_CRED = 563;
    static final int COMMUNICATION_SESSION_TIMEOUT = 571;
    static final int COMMUNICATION_STREAM_READ_FAILURE = 6400;
    private static final int CONNECTION_PROPERTIES_MISSING = 14830;
    private static final int INVALID_PARAMETER_TYPE = 14812;

    private static final int DEFAULT_TIMEOUT_SECONDS = 60;
    private static final int POLL_TIMEOUT_SECONDS = 10;
    private static final int POLL_MILLIS = 200;
    private static final long LOG_ROLL_BYTES = 256 * 1024;
    private static final long LOW_STORAGE_BYTES = 1024 * 1024;
    private static final String DEVICE_KEY = "device";

    /** Values read unboxed by the callers, so they never come back null. */
    private static final Map<Integer, Object> DEFAULTS = new HashMap<Integer, Object>();
    static {
        DEFAULTS.put(20, false); // Use_HTTPS
        DEFAULTS.put(1302, 0); // trace level: off
        DEFAULTS.put(1303, 100); // trace size in KB
        DEFAULTS.put(2800, false); // end-to-end encryption
    }

    private static MessagingClientLib instance;

    private static volatile CertificateChallengeListener certificateListener;
    private static volatile HTTPAuthChallengeListener authListener;
    private static volatile HTTPErrorListener httpErrorListener;
    private static volatile RequestListener requestListener;
    private static volatile Hashtable<String, String> httpHeaders = new Hashtable<String, String>();
    private static volatile Hashtable<String, String> httpCookies = new Hashtable<String, String>();
    /** The credentials last given by the auth challenge listener, sent with each request. */
    private static volatile HTTPAuthChallengeCredentials httpCredentials;
    private static SSLSocketFactory sslSocketFactory;

    private final String appId;
    private final Map<Integer, Object> config = new HashMap<Integer, Object>();
    private String deviceId;

    private final CopyOnWriteArrayList<ConfigurationChangeListener> configListeners = new CopyOnWriteArrayList<ConfigurationChangeListener>();
    private final CopyOnWriteArrayList<ConnectionStateListener> stateListeners = new CopyOnWriteArrayList<ConnectionStateListener>();
    private final CopyOnWriteArrayList<ClientInitializeListener> initListeners = new CopyOnWriteArrayList<ClientInitializeListener>();
    private final CopyOnWriteArrayList<PushNotificationListener> pushListeners = new CopyOnWriteArrayList<PushNotificationListener>();
    private final Map<String, MocaObject> clientObjects = new ConcurrentHashMap<String, MocaObject>();
    private final Map<String, MocaAsyncResponse> asyncResponses = new ConcurrentHashMap<String, MocaAsyncResponse>();

    private final ExecutorService asyncSender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "messaging-async");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger requestIds = new AtomicInteger();
    private Poller poller;
    private volatile boolean initialized;
    private boolean lowStorage;

    private MessagingClientLib(String appId) {
        this.appId = appId;
        load();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            save();
        }
    }

    /** Creates the client of this application; later calls keep the first one. */
    public static synchronized void initInstance(String appId) {
        if (instance == null) {
            instance = new MessagingClientLib(appId);
        }
    }

    public static synchronized MessagingClientLib getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MessagingClientLib.initInstance has not been called");
        }
        return instance;
    }

    /** The id given to initInstance (read by SharedUtils). */
    public String getApplicationId() {
        return appId;
    }

    // ---- listeners and client objects

    public static void setCertificateChallengeListener(CertificateChallengeListener listener) throws MessagingClientException {
        certificateListener = listener;
    }

    public static void setHTTPAuthChallengeListener(HTTPAuthChallengeListener listener) throws MessagingClientException {
        authListener = listener;
    }

    public static void setHTTPErrorListener(HTTPErrorListener listener) throws MessagingClientException {
        httpErrorListener = listener;
    }

    /** Called around each remote call; null removes it. */
    public static void setRequestListener(RequestListener listener) throws MessagingClientException {
        requestListener = listener;
    }

    /** Headers and cookies sent with every request; null means none. */
    public static void setHTTPHeaders(Hashtable<String, String> headers, Hashtable<String, String> cookies) {
        httpHeaders = headers == null ? new Hashtable<String, String>() : headers;
        httpCookies = cookies == null ? new Hashtable<String, String>() : cookies;
    }

    public void addConfigurationChangeListener(ConfigurationChangeListener listener) throws MessagingClientException {
        configListeners.addIfAbsent(listener);
    }

    public void addConnectionStateListener(ConnectionStateListener listener) throws MessagingClientException {
        stateListeners.addIfAbsent(listener);
    }

    public void addClientInitializeListener(ClientInitializeListener listener) throws MessagingClientException {
        initListeners.addIfAbsent(listener);
    }

    public void addPushNotificationListener(PushNotificationListener listener) throws MessagingClientException {
        pushListeners.addIfAbsent(listener);
    }

    /** The server calls the object by its name; a later object of the same name replaces it. */
    public void register(MocaObject object) throws MessagingClientException {
        clientObjects.put(object.name, object);
    }

    /** Asynchronous replies reach the object whose name their options give. */
    public void register(MocaAsyncResponse response) throws MessagingClientException {
        asyncResponses.put(response.name, response);
    }

    // ---- configuration

    public String getDeviceID() {
        return deviceId;
    }

    public synchronized Object getConfigProperty(int propertyId) throws MessagingClientException {
        Object value = config.get(propertyId);
        return value != null ? value : DEFAULTS.get(propertyId);
    }

    /** Stores a value (String, Integer or Boolean; null removes it) without telling the listeners. */
    public synchronized void setConfigProperty(int propertyId, Object value) throws MessagingClientException {
        if (value != null && !(value instanceof String || value instanceof Integer || value instanceof Boolean)) {
            throw new MessagingClientException(INVALID_PARAMETER_TYPE, "unsupported type of property " + propertyId + ": " + value.getClass().getName());
        }
        put(propertyId, value);
        save();
    }

    public synchronized void setConnectionProperties(String server, int port, String farmId, String user, String activationCode) throws MessagingClientException {
        put(1, server);
        put(2, port);
        put(3, farmId);
        put(10001, user);
        put(10002, activationCode);
        save();
    }

    /** True once the server name and port are set. */
    public synchronized boolean isConfigured() {
        Object server = config.get(1);
        Object port = config.get(2);
        return server instanceof String && ((String) server).length() > 0 && port instanceof Integer && (Integer) port > 0;
    }

    /**
     * The messages of this replacement are not signed, so it holds no server key: nothing to
     * forget.
     */
    public void clearServerVerificationKey() {
    }

    /**
     * The device-log job uploads the trace files itself (it finds them through the connection
     * profiles), so there is nothing to keep here.
     */
    public void addTraceFileForUpload(String directory, String fileName) {
    }

    private void put(int propertyId, Object value) {
        if (value == null) {
            config.remove(propertyId);
        } else {
            config.put(propertyId, value);
        }
    }

    private static File filesDir() {
        Context context = AndroidContext.getContext();
        return context == null ? null : context.getFilesDir();
    }

    private File configFile() {
        File dir = filesDir();
        return dir == null ? null : new File(dir, "mcl_" + appId.replaceAll("[^A-Za-z0-9]", "_") + ".cfg");
    }

    private void load() {
        File file = configFile();
        if (file == null || !file.exists()) {
            return;
        }
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            stored.load(in);
        } catch (IOException e) {
            log("cannot read " + file + ": " + e, 1);
            return;
        }
        deviceId = stored.getProperty(DEVICE_KEY);
        for (String key : stored.stringPropertyNames()) {
            if (!key.equals(DEVICE_KEY)) {
                String text = stored.getProperty(key);
                String body = text.substring(2);
                Object value = text.startsWith("i:") ? Integer.valueOf(body) : text.startsWith("b:") ? (Object) Boolean.valueOf(body) : body;
                config.put(Integer.valueOf(key), value);
            }
        }
    }

    private synchronized void save() {
        File file = configFile();
        if (file == null) {
            return;
        }
        Properties stored = new Properties();
        stored.setProperty(DEVICE_KEY, deviceId);
        for (Map.Entry<Integer, Object> entry : config.entrySet()) {
            Object value = entry.getValue();
            String tag = value instanceof Integer ? "i:" : value instanceof Boolean ? "b:" : "s:";
            stored.setProperty(entry.getKey().toString(), tag + value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            stored.store(out, "messaging client settings");
        } catch (IOException e) {
            log("cannot write " + file + ": " + e, 1);
        }
    }

    // ---- log

    /** Appends to <filesDir>/mocalog.txt, which rolls to mocalog.txt.bak; levels 1 error, 2 warning, 4 info. */
    public void log(String message, int level) {
        File dir = filesDir();
        if (dir == null) {
            return;
        }
        String levelName = level == 1 ? "ERROR" : level == 2 ? "WARN" : level == 4 ? "INFO" : String.valueOf(level);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + levelName + " " + message + "\n";
        synchronized (MessagingClientLib.class) {
            File file = new File(dir, "mocalog.txt");
            if (file.length() > LOG_ROLL_BYTES) {
                File backup = new File(dir, "mocalog.txt.bak");
                backup.delete();
                file.renameTo(backup);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(line);
            } catch (IOException e) {
                // the log is best effort: a full disk must not break the call that logs
            }
        }
    }

    // ---- start and stop

    /** Connects to the server and receives its items until shutdownClient; throws if it can't. */
    public void startClient() throws MessagingClientException {
        if (!isConfigured()) {
            throw new MessagingClientException(CONNECTION_PROPERTIES_MISSING, "The server name and port are not set.");
        }
        synchronized (this) {
            if (poller != null) {
                return;
            }
        }
        byte[] firstItems;
        try {
            firstItems = exchange(pollPath(), null, POLL_TIMEOUT_SECONDS, true);
        } catch (MoException e) {
            throw new MessagingClientException(e.getErrorCode(), e.getMessage());
        }
        synchronized (this) {
            if (poller == null) {
                poller = new Poller(firstItems);
                poller.start();
            }
        }
    }

    /** Stops receiving server items and reports DISCONNECTED. */
    public void shutdownClient() {
        Poller stopping;
        synchronized (this) {
            stopping = poller;
            poller = null;
        }
        if (stopping != null) {
            stopping.halt();
            if (Thread.currentThread() != stopping) {
                try {
                    stopping.join((POLL_TIMEOUT_SECONDS + 1) * 1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        fireState(eConnectionStatus.DISCONNECTED, 0, "");
    }

    private String pollPath() {
        try {
            return "poll?dev=" + URLEncoder.encode(deviceId, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Poller extends Thread {
        private volatile boolean stopped;
        private byte[] items;

        Poller(byte[] firstItems) {
            super("messaging-poll");
            setDaemon(true);
            items = firstItems;
        }

        synchronized void halt() {
            stopped = true;
            notifyAll();
        }

        @Override
        public void run() {
            fireState(eConnectionStatus.CONNECTED, 0, "");
            if (!initialized) {
                initialized = true;
                for (ClientInitializeListener listener : initListeners) {
                    listener.onClientInitialize();
                }
            }
            boolean connected = true;
            while (!stopped) {
                if (items != null) {
                    deliver(items);
                }
                checkStorage();
                synchronized (this) {
                    try {
                        if (!stopped) {
                            wait(POLL_MILLIS);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                try {
                    // while waiting, the failures of the repeated polls are not reported again
                    items = exchange(pollPath(), null, POLL_TIMEOUT_SECONDS, connected);
                    if (!connected) {
                        connected = true;
                        fireState(eConnectionStatus.CONNECTED, 0, "");
                    }
                } catch (MoException e) {
                    items = null;
                    if (connected) {
                        connected = false;
                        fireState(eConnectionStatus.WAITING_TO_CONNECT, e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }
    }

    private void checkStorage() {
        File dir = filesDir();
        boolean low = dir != null && dir.getUsableSpace() < LOW_STORAGE_BYTES;
        if (low && !lowStorage) {
            fireState(eConnectionStatus.DEVICE_LOW_STORAGE, 0, "");
        }
        lowStorage = low;
    }

    private void fireState(eConnectionStatus status, int errorCode, String message) {
        for (ConnectionStateListener listener : stateListeners) {
            try {
                listener.onConnectionStateChanged(status, 0, errorCode, message);
            } catch (RuntimeException e) {
                log("connection state listener failed: " + e, 1);
            }
        }
    }

    /** Hands the items of one poll reply to the listeners and client objects, in order. */
    private void deliver(byte[] reply) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
            for (int count = in.readInt(); count > 0; count--) {
                int kind = in.readByte();
                try {
                    if (kind == 'c') {
                        int propertyId = in.readInt();
                        Object value = MoWire.readValue(in);
                        synchronized (this) {
                            put(propertyId, value);
                            save();
                        }
                        for (int i = 0; value != null && i < configListeners.size(); i++) {
                            configListeners.get(i).onConfigurationChange(propertyId, value);
                        }
                    } else if (kind == 'm') {
                        String object = MoWire.readString(in);
                        String method = MoWire.readString(in);
                        MoParamList params = MoWire.readParams(in, true);
                        MocaObject target = clientObjects.get(object);
                        if (target == null) {
                            log("no client object " + object + " for " + method, 2);
                        } else {
                            target.run(method, params);
                        }
                    } else if (kind == 'p') {
                        Hashtable<String, String> notification = new Hashtable<String, String>();
                        for (int entries = in.readInt(); entries > 0; entries--) {
                            notification.put(MoWire.readString(in), MoWire.readString(in));
                        }
                        for (PushNotificationListener listener : pushListeners) {
                            if (listener.onPushNotification(notification) == 1) {
                                break;
                            }
                        }
                    } else if (kind == 's') {
                        eConnectionStatus status = eConnectionStatus.values()[in.readInt()];
                        int errorCode = in.readInt();
                        fireState(status, errorCode, MoWire.readString(in));
                    } else {
                        throw new IOException("unknown item kind " + kind);
                    }
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    log("server item '" + (char) kind + "' failed: " + e, 1);
                }
            }
        } catch (IOException e) {
            log("bad server items: " + e, 1);
        }
    }

    // ---- remote calls

    /** The request of one call: who calls, what, and all parameters (streams read now). */
    byte[] encodeCall(MoRequestOptions options, String object, String method, MoParamList params) throws MoException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            Object user;
            Object activationCode;
            synchronized (this) {
                user = options.noAuthRequest ? null : config.get(10001);
                activationCode = options.noAuthRequest ? null : config.get(10002);
            }
            MoWire.writeValue(out, deviceId);
            MoWire.writeValue(out, appId);
            MoWire.writeValue(out, user);
            MoWire.writeValue(out, activationCode);
            MoWire.writeValue(out, object);
            MoWire.writeValue(out, method);
            out.writeInt(options.command);
            MoWire.writeValue(out, options.supRequestId);
            MoWire.writeParams(out, params, false);
        } catch (IOException e) {
            throw new MoException(COMMUNICATION_STREAM_READ_FAILURE, "cannot read a parameter of " + method + ": " + e);
        }
        return bytes.toByteArray();
    }

    /** Sends a call and returns its reply after the error code, at the reply's command. */
    DataInputStream call(byte[] request, String name, int timeoutSeconds) throws MoException {
        RequestListener listener = requestListener;
        if (listener != null) {
            listener.onRequestStart(name);
        }
        byte[] reply = null;
        try {
            reply = exchange("mo", request, timeoutSeconds, true);
        } finally {
            if (listener != null) {
                listener.onRequestEnd(name, request.length, reply == null ? 0 : reply.length);
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
        try {
            int errorCode = in.readInt();
            String message = MoWire.readString(in);
            if (errorCode != 0) {
                throw new MoException(errorCode, message);
            }
        } catch (IOException e) {
            throw new MoException(COMMUNICATION_STREAM_READ_FAILURE, "bad reply to " + name + ": " + e);
        }
        return in;
    }

    /**
     * Sends the call on the client's sending thread, in order; the reply goes to the async
     * response object, which may ask for the call to be sent again after a delay.
     */
    void sendAsync(final byte[] request, final String responseName, final String name, final String method) {
        final int requestId = requestIds.incrementAndGet();
        asyncSender.execute(() -> {
            while (true) {
                MoException error = null;
                MoParamList outputs = new MoParamList();
                try {
                    DataInputStream reply = call(request, name, DEFAULT_TIMEOUT_SECONDS);
                    reply.readInt();
                    outputs = MoWire.readParams(reply, true);
                } catch (MoException e) {
                    error = e;
                } catch (IOException e) {
                    error = new MoException(COMMUNICATION_STREAM_READ_FAILURE, "bad reply to " + name + ": " + e);
                }
                MocaAsyncResponse response = responseName == null ? null : asyncResponses.get(responseName);
                if (response == null) {
                    log("no async response object " + responseName + " for " + name + (error == null ? "" : ": " + error), 2);
                    return;
                }
                int delay;
                synchronized (response) {
                    response.retryDelay = 0;
                    response.response(requestId, error, method, outputs);
                    delay = response.retryDelay;
                }
                if (delay <= 0) {
                    return;
                }
                try {
                    Thread.sleep(delay * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /**
     * One HTTP exchange with the server: POST when there is a body, else GET. A 401 asks the auth
     * challenge listener and is tried once more with what it gives; other answers than 200 go to
     * the HTTP error listener when asked.
     */
    private byte[] exchange(String path, byte[] body, int timeoutSeconds, boolean reportErrors) throws MoException {
        String server;
        Object port;
        Object prefix;
        boolean https;
        synchronized (this) {
            server = (String) config.get(1);
            port = config.get(2);
            prefix = config.get(1305);
            https = Boolean.TRUE.equals(config.get(20));
        }
        String trimmed = prefix == null ? "" : prefix.toString().replaceAll("^/+|/+$", "");
        String url = (https ? "https" : "http") + "://" + server + ":" + port + "/" + (trimmed.isEmpty() ? "" : trimmed + "/") + path;
        int timeoutMillis = (timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS) * 1000;
        try {
            for (int attempt = 0;; attempt++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory());
                }
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                StringBuilder cookies = new StringBuilder();
                for (Map.Entry<String, String> cookie : httpCookies.entrySet()) {
                    cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
                }
                if (cookies.length() > 0) {
                    connection.setRequestProperty("Cookie", cookies.toString());
                }
                HTTPAuthChallengeCredentials credentials = httpCredentials;
                if (credentials != null) {
                    String pair = credentials.user + ":" + credentials.password;
                    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
                }
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        return MoWire.readAll(in);
                    }
                }
                HTTPAuthChallengeListener challenge = authListener;
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED && attempt == 0 && challenge != null) {
                    String offer = connection.getHeaderField("WWW-Authenticate");
                    Matcher realm = Pattern.compile("realm=\"([^\"]*)\"").matcher(offer == null ? "" : offer);
                    String host = connection.getURL().getHost();
                    HTTPAuthChallengeCredentials given = credentials == null
                            ? challenge.getCredentials(host, realm.find() ? realm.group(1) : "", offer == null ? "" : offer.split(" ")[0])
                            : challenge.getCredentials(host, credentials);
                    if (given != null) {
                        httpCredentials = given;
                        connection.disconnect();
                        continue;
                    }
                }
                String message = connection.getResponseMessage();
                HTTPErrorListener errorListener = httpErrorListener;
                if (errorListener != null && reportErrors) {
                    Hashtable<String, Vector<String>> headers = new Hashtable<String, Vector<String>>();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null) {
                            headers.put(header.getKey(), new Vector<String>(header.getValue()));
                        }
                    }
                    errorListener.onHTTPError(status, message, headers);
                }
                connection.disconnect();
                throw new MoException(status == HttpURLConnection.HTTP_UNAUTHORIZED ? COMMUNICATION_BAD_CRED : status, "HTTP " + status + " " + message + " from " + url);
            }
        } catch (SocketTimeoutException e) {
            throw new MoException(COMMUNICATION_SESSION_TIMEOUT, "no answer from " + url + " within " + timeoutMillis / 1000 + " s");
        } catch (IOException | GeneralSecurityException e) {
            throw new MoException(COMMUNICATION_NO_SERVER, "cannot reach " + url + ": " + e);
        }
    }

    /**
     * Trusts what the platform trusts; for other server certificates asks the certificate
     * challenge listener.
     */
    private static synchronized SSLSocketFactory sslSocketFactory() throws GeneralSecurityException {
        if (sslSocketFactory == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
            X509TrustManager asking = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platform.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        platform.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        CertificateChallengeListener listener = certificateListener;
                        SSOCertManager.CertInfo[] infos = new SSOCertManager.CertInfo[chain.length];
                        for (int i = 0; i < chain.length; i++) {
                            infos[i] = new SSOCertManager.CertInfo(chain[i]);
                        }
                        if (listener == null || !listener.isServerTrusted(infos)) {
                            throw e;
                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platform.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { asking }, null);
            sslSocketFactory = context.getSocketFactory();
        }
        return sslSocketFactory;
    }
}
