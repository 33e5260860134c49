// Stand-in of the messaging server (stubs/), plain and not the real server's logic: answers the
// calls of MessagingClientLib (format in MoWire) on 127.0.0.1 with the JDK's HTTP server.
// Device registration checks the user's password, returns an activation code and queues the
// domain (configuration value 7) and the two security files "e2eeKey" and "trustedCertificates"
// as "SUP".PutSecFile calls, sent again when the device pings with that user and code (activation);
// it also answers deregistration, messages from the client
// (recorded) and the message channel handlers MetadataContainer (returns a bundle), ClientLogs
// (stores the file) and BTXUpload (stores the trace, answers "200 OK"). A test queues more
// server-to-client items with the queue* methods; the client fetches them by polling.
// Start: new StandInMessagingServer(port).start() (port 0 takes a free one), or from the shell
// java -cp stubs/target/classes com.sybase.mo.StandInMessagingServer PORT [USER PASSWORD]...
package com.sybase.mo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInMessagingServer {
    private static final String DEVICE_MANAGEMENT = "monet:DeviceManagement.dll:DeviceManagement";
    private static final String BRIDGE = "monet:SUPBridge.dll:SUPBridge";
    private static final String MESSAGE_CHANNEL = "monet:SUPBridge.dll:SupMessageChannel";
    private static final int SEC_FILE_CHUNK = 4096;
    /** Error code of a call to an object, method, handler or bundle the server does not have. */
    public static final int NOT_FOUND = 404;

    /** A message a client sent, in the order received. */
    public static class ClientMessage {
        public final String deviceId;
        public final String header;
        public final byte[] data;

        ClientMessage(String deviceId, String header, byte[] data) {
            this.deviceId = deviceId;
            this.header = header;
            this.data = data;
        }
    }

    private final int requestedPort;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final Map<String, String> deviceUsers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> activationCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, List<byte[]>> queues = new ConcurrentHashMap<String, List<byte[]>>();
    private final Map<String, byte[]> securityFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, byte[]> bundles = new ConcurrentHashMap<String, byte[]>();
    private final List<ClientMessage> messages = Collections.synchronizedList(new ArrayList<ClientMessage>());
    private final Map<String, byte[]> clientLogs = new ConcurrentHashMap<String, byte[]>();
    private final List<byte[]> traces = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile String domain = "default";
    private volatile String httpCredentials;
    private volatile Map<String, List<String>> lastRequestHeaders = Collections.emptyMap();

    public StandInMessagingServer(int port) {
        requestedPort = port;
        securityFiles.put("e2eeKey", publicKeyPem());
        securityFiles.put("trustedCertificates", "# stand-in server: no trusted certificates\n".getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        StandInMessagingServer server = new StandInMessagingServer(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            server.addUser(args[i], args[i + 1]);
        }
        System.out.println("stand-in messaging server on 127.0.0.1:" + server.start());
    }

    /** Starts listening on 127.0.0.1; returns the port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    // ---- set-up by a test

    /** A user who may register, with the password registration must give. */
    public void addUser(String user, String password) {
        users.put(user, password == null ? "" : password);
    }

    public void setDomain(String value) {
        domain = value;
    }

    /** The content sent as security file "e2eeKey" or "trustedCertificates" at registration. */
    public void setSecurityFile(String fileType, byte[] content) {
        securityFiles.put(fileType, content);
    }

    /** A customization bundle; id null is the one asked for without an id. */
    public void putBundle(String id, byte[] content) {
        bundles.put(id == null ? "" : id, content);
    }

    /** From now on each request must carry these HTTP Basic credentials, else it gets 401. */
    public void requireHttpCredentials(String user, String password) {
        httpCredentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    // ---- server-to-client items, fetched by the device's next poll

    public void queueConfig(String deviceId, int propertyId, Object value) {
        queue(deviceId, out -> {
            out.writeByte('c');
            out.writeInt(propertyId);
            MoWire.writeValue(out, value);
        });
    }

    /**
     * A call of client object.method; each value's type gives the parameter's (String 0,
     * Boolean 2, byte[] 6, Integer 7).
     */
    public void queueCall(String deviceId, String object, String method, Map<String, Object> params) {
        MoParamList list = new MoParamList();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            int type = value instanceof Boolean ? 2 : value instanceof byte[] ? 6 : value instanceof Integer ? 7 : 0;
            list.params.add(new MoParam(param.getKey(), type, false, value));
        }
        queue(deviceId, out -> {
            out.writeByte('m');
            MoWire.writeValue(out, object);
            MoWire.writeValue(out, method);
            MoWire.writeParams(out, list, false);
        });
    }

    public void queuePush(String deviceId, Map<String, String> notification) {
        queue(deviceId, out -> {
            out.writeByte('p');
            out.writeInt(notification.size());
            for (Map.Entry<String, String> entry : notification.entrySet()) {
                MoWire.writeValue(out, entry.getKey());
                MoWire.writeValue(out, entry.getValue());
            }
        });
    }

    public void queueConnectionState(String deviceId, eConnectionStatus status, int errorCode, String message) {
        queue(deviceId, out -> {
            out.writeByte('s');
            out.writeInt(status.ordinal());
            out.writeInt(errorCode);
            MoWire.writeValue(out, message);
        });
    }

    // ---- what the clients sent

    public List<ClientMessage> getMessages() {
        synchronized (messages) {
            return new ArrayList<ClientMessage>(messages);
        }
    }

    /** Uploaded device logs by file name. */
    public Map<String, byte[]> getClientLogs() {
        return clientLogs;
    }

    public List<byte[]> getTraces() {
        synchronized (traces) {
            return new ArrayList<byte[]>(traces);
        }
    }

    public boolean isRegistered(String deviceId) {
        return deviceUsers.containsKey(deviceId);
    }

    /** A header of the last request, or null. */
    public String getLastRequestHeader(String name) {
        for (Map.Entry<String, List<String>> header : lastRequestHeaders.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    // ---- serving

    private interface ItemWriter {
        void write(DataOutputStream out) throws IOException;
    }

    private void queue(String deviceId, ItemWriter writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writer.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        List<byte[]> items = queues.computeIfAbsent(deviceId, id -> new ArrayList<byte[]>());
        synchronized (items) {
            items.add(bytes.toByteArray());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            lastRequestHeaders = exchange.getRequestHeaders();
            String required = httpCredentials;
            if (required != null && !("Basic " + required).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"stand-in\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] reply;
            if (path.endsWith("/poll")) {
                Matcher device = Pattern.compile("(?:^|&)dev=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
                reply = poll(device.find() ? device.group(1) : "");
            } else if (path.endsWith("/mo") && "POST".equals(exchange.getRequestMethod())) {
                byte[] request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = MoWire.readAll(in);
                }
                reply = call(new DataInputStream(new ByteArrayInputStream(request)));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private byte[] poll(String deviceId) throws IOException {
        List<byte[]> items = queues.computeIfAbsent(deviceId, id -> new ArrayList<byte[]>());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        synchronized (items) {
            out.writeInt(items.size());
            for (byte[] item : items) {
                out.write(item);
            }
            items.clear();
        }
        return bytes.toByteArray();
    }

    private byte[] call(DataInputStream in) throws IOException {
        String deviceId = MoWire.readString(in);
        MoWire.readString(in); // application id
        Object user = MoWire.readValue(in);
        Object activationCode = MoWire.readValue(in);
        String object = MoWire.readString(in);
        String method = MoWire.readString(in);
        in.readInt(); // command
        MoWire.readValue(in); // request id
        MoParamList params = MoWire.readParams(in, false);
        MoParamList outputs = new MoParamList();
        int errorCode = 0;
        String errorMessage = "";
        String call = object + "." + method;
        if (call.equals(DEVICE_MANAGEMENT + ".AddDeviceRegistration")) {
            register(deviceId, params, outputs);
        } else if (call.equals(DEVICE_MANAGEMENT + ".DeleteDeviceRegistration")) {
            boolean found = deviceUsers.remove(deviceId) != null;
            activationCodes.remove(deviceId);
            output(outputs, "iErrorCode", 7, found ? 0 : 104);
            output(outputs, "sErrorMessage", 0, found ? "" : "no registration of device " + deviceId);
        } else if (call.equals(BRIDGE + ".MessageFromClient")) {
            String header = (String) value(params, "Header");
            if (!"pingMessagingServer".equals(jsonString(header, "method"))) {
                messages.add(new ClientMessage(deviceId, header, (byte[]) value(params, "Data")));
            } else if (activationCode != null && activationCode.equals(activationCodes.get(deviceId)) && deviceUsers.get(deviceId).equals(user)) {
                queueSettings(deviceId);
            } else {
                errorCode = 100;
                errorMessage = "device " + deviceId + " has no activation code " + activationCode + " for " + user;
            }
        } else if (call.equals(MESSAGE_CHANNEL + ".Execute")) {
            String handler = (String) value(params, "sHandlerId");
            byte[] headers = (byte[]) value(params, "baHeaders");
            String headerText = headers == null ? "" : new String(headers, StandardCharsets.UTF_8);
            byte[] data = (byte[]) value(params, "baData");
            if ("MetadataContainer".equals(handler)) {
                String id = jsonString(headerText, "mdc");
                byte[] bundle = bundles.get(id == null ? "" : id);
                if (bundle == null) {
                    errorCode = NOT_FOUND;
                    errorMessage = "no customization bundle " + id;
                } else {
                    output(outputs, "baData", 6, bundle);
                }
            } else if ("ClientLogs".equals(handler)) {
                clientLogs.put(String.valueOf(jsonString(headerText, "fileName")), data == null ? new byte[0] : data);
            } else if ("BTXUpload".equals(handler)) {
                traces.add(data == null ? new byte[0] : data);
                output(outputs, "baData", 6, "200 OK".getBytes(StandardCharsets.UTF_8));
            } else {
                errorCode = NOT_FOUND;
                errorMessage = "no message channel handler " + handler;
            }
        } else {
            errorCode = NOT_FOUND;
            errorMessage = "no server method " + call;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(errorCode);
        MoWire.writeValue(out, errorMessage);
        out.writeInt(101);
        MoWire.writeParams(out, outputs, false);
        return bytes.toByteArray();
    }

    private void register(String deviceId, MoParamList params, MoParamList outputs) {
        String user = (String) value(params, "sUserName");
        String password = (String) value(params, "sSUPPassword");
        String registeredUser = deviceUsers.get(deviceId);
        int errorCode = 0;
        String errorMessage = "";
        String activationCode = "";
        if (user == null || !users.containsKey(user) || !users.get(user).equals(password == null ? "" : password)) {
            errorCode = 100;
            errorMessage = "user " + user + " not authenticated";
        } else if (registeredUser != null && !registeredUser.equals(user)) {
            errorCode = 105;
            errorMessage = "device " + deviceId + " is registered to " + registeredUser;
        } else {
            deviceUsers.put(deviceId, user);
            activationCode = String.valueOf(100000 + random.nextInt(900000));
            activationCodes.put(deviceId, activationCode);
            queueSettings(deviceId);
        }
        output(outputs, "sActivationCode", 0, activationCode);
        output(outputs, "iErrorCode", 7, errorCode);
        output(outputs, "sErrorMessage", 0, errorMessage);
    }

    /** What a device gets at registration and at activation: the domain and the security files. */
    private void queueSettings(String deviceId) {
        queueConfig(deviceId, 7, domain);
        queueSecurityFile(deviceId, "e2eeKey");
        queueSecurityFile(deviceId, "trustedCertificates");
    }

    private void queueSecurityFile(String deviceId, String fileType) {
        byte[] content = securityFiles.get(fileType);
        for (int offset = 0; offset < content.length; offset += SEC_FILE_CHUNK) {
            byte[] chunk = new byte[Math.min(SEC_FILE_CHUNK, content.length - offset)];
            System.arraycopy(content, offset, chunk, 0, chunk.length);
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("FileType", fileType);
            params.put("FileOffset", offset);
            params.put("FileSize", content.length);
            params.put("FileData", chunk);
            queueCall(deviceId, "SUP", "PutSecFile", params);
        }
    }

    private static Object value(MoParamList params, String name) {
        MoParam param = params.getParamByName(name);
        return param == null ? null : param.value;
    }

    private static void output(MoParamList outputs, String name, int type, Object value) {
        outputs.params.add(new MoParam(name, type, true, value));
    }

    /** The string value of a top-level key of a small JSON object, or null. */
    private static String jsonString(String json, String key) {
        Matcher value = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json == null ? "" : json);
        return value.find() ? value.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static byte[] publicKeyPem() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            String base64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(generator.generateKeyPair().getPublic().getEncoded());
            return ("-----BEGIN PUBLIC KEY-----\n" + base64 + "\n-----END PUBLIC KEY-----\n").getBytes(StandardCharsets.US_ASCII);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
