package com.sybase.persistence;

import android.util.Log;

import com.sybase.afx.ulj.SqlTrace;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mobile.Application;
import com.sybase.mobile.ApplicationError;
import com.sybase.mobile.ApplicationRuntimeException;
import com.sybase.mobile.ApplicationSettings;
import com.sybase.mobile.ConnectionPropertyException;
import com.sybase.mobile.ConnectionPropertyType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class represents a "connection profile", which defines all of the
 * necessary property values for creating a persistence connection and
 * performing synchronization with a server. Profiles can be persisted to a
 * local absolute path that is set with setPath. Saved profiles are stored by
 * profile name.
 * 
 */
public class ConnectionProfile {

    /**
     * Creates an unnamed connection profile
     */
    public ConnectionProfile() {

    }

    /**
     * Creates a named connection profile
     * 
     * @param _name
     *            Profile Name
     */
    public ConnectionProfile(String _name) {
        this._name = _name;
    }

    /**
     * Find a stored connection profile, returning a ConnectionProfile, or null
     * if no file exists for the name. See setPath
     * 
     * @param name
     *            profile name
     * @return ConnectionProfile
     * @throws PersistenceException
     *             if the profile file can not be read
     * 
     */
    public static ConnectionProfile find(String name) {
        // The profile is created before the file check, but only returned when the file exists;
        // otherwise the method returns null.
        ConnectionProfile cp = new ConnectionProfile(name);

        try {
            String fileName = ConnectionProfile.getFileName(name);
            // A missing file is the only case that yields null. Every other failure, including an
            // unreadable file or a bad stream-parameter string, is wrapped as PersistenceException
            // 21012.
            if (new File(fileName).exists() == false) {
                return null;
            }

            // The file path is rebuilt with a second getFileName call rather than reusing
            // fileName. The stream is not closed if load or parsing throws before the close call
            // below.
            InputStream is = new FileInputStream(ConnectionProfile.getFileName(name));
            java.util.Properties properties = new Properties();
            properties.load(is);

            // Every stored entry, including the serialized stream parameters, is copied into
            // _props. The parsed form is then also kept separately in streamParams.
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                cp._props.put(key, value);
            }

            NetworkStreamParams p = cp.getStreamParams();
            // The stream parameters must be rebuilt from their string form because save writes
            // them only as the "mobiLinkStreamParams" string. If the key is absent, fromString
            // receives null.
            p.fromString(cp.getProperty("mobiLinkStreamParams"));

            is.close();

            return cp;
        } catch (Exception ex) {
            throw new PersistenceException(21012, "ConnectionProfile.load: " + name, ex);
        }

    }

    /**
     * Load a stored connection profile, returning a ConnectionProfile. See
     * setPath
     * 
     * @param name
     *            profile name
     * @return ConnectionProfile
     * @throws ObjectNotFoundException
     *             if no profile is stored under the name
     * 
     */
    public static ConnectionProfile load(String name) {
        // load differs from find only in turning a missing file into ObjectNotFoundException
        // 22402.
        ConnectionProfile cp = find(name);
        if (cp == null) {
            throw new ObjectNotFoundException(22402, "ConnectionProfile: "
            +name, new Object[]{name});
        }

        return cp;
    }

    /**
     * get the maximum number of database connections that can be created in a
     * pool.
     * 
     * @return int
     */
    public int getMaxDbConnections() {
        // A stored value takes precedence over the field default of 2. A stored non-numeric value
        // throws error 21025 instead of falling back.
        return getInt("maxDbConnections", maxDbConnections);
    }

    /**
     * set the maximum number of database connections that can be created in a
     * pool.
     * 
     * @param mc
     *            Maximum number of db connections
     */
    public void setMaxDbConnections(int mc) {
        if (mc < 1) {
            throw new IllegalArgumentException("Number of maximum db connections can not be less than 1.");
        }
        setProperty("maxDbConnections", "" + mc);
    }

    /**
     * Persist a ConnectionProfile under the current name. It can be loaded using ConnectionProfile.load().
     * User name, password and encryption key are not stored.
     * 
     * @throws PersistenceException
     *             if the profile file can not be written
     * 
     */
    public void save() {
        try {
            // The target file is _path + "/" + _name + ".scp". If setPath was never called, the
            // path starts with "null/", and a null name produces "null.scp".
            String fileName = ConnectionProfile.getFileName(_name);
            OutputStream os = new FileOutputStream(fileName);

            Properties props = new Properties();

            // The parameters are copied so that removing credentials for storage does not alter
            // the live streamParams of this profile.
            NetworkStreamParams p = new NetworkStreamParams();
            p.applyParams(getStreamParams());
            p.removeProperty("http_userid");
            p.removeProperty("http_password");

            // This key is written before the loop, and a "mobiLinkStreamParams" entry in _props is
            // skipped below so that it does not overwrite it.
            props.setProperty("mobiLinkStreamParams", p.toString());

            for (Map.Entry<String, String> entry : _props.entrySet()) {
                String property = entry.getKey();
                // Credentials and the encryption key are kept out of the file. After find,
                // getUserName and getPassword therefore fall back to the application connection
                // properties until they are set again.
                if ("userName".equals(property) || "password".equals(property)
                || "encryptionKey".equals(property) || "mobiLinkStreamParams".equals(property)) {
                    continue;
                }
                String value = entry.getValue();
                props.put(property, value);
            }

            // Properties.save is used, which does not report write errors. The output stream is
            // also left open if the loop throws.
            props.save(os, "Sybase Connection Profile"); // comment for property file
            os.close();
        } catch (Exception ex) {
            throw new PersistenceException(21012, "ConnectionProfile.save: " + _name, ex);
        }
    }

    /**
     * deletes a ConnectionProfile stored under the current name.
     * 
     * @throws PersistenceException
     *             if the file can not be deleted
     * 
     */
    public void delete() {
        File f = new File(ConnectionProfile.getFileName(_name));
        // A missing file also makes delete return false, so deleting an unsaved profile throws
        // 21115.
        if (f.delete() == false) {
            throw new PersistenceException(21115, "ConnectionProfile: "
                    + _name + " (delete failed)", new Object[] {_name});
        }
    }

    /**
     * get the ConnectionProfile name.
     * 
     * @return String
     */
    public String getName() {
        return _name;
    }

    /**
     * returns the String representation of the specified value.
     * 
     * @param name
     *            Name of property
     * @return String Property value as a String
     */
    public String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * get the String representation of the specified value. Default value is
     * used when a value was not previously assigned to the property.
     * 
     * @param name
     *            Name of property
     * @param defaultValue
     *            Default value to be used once the name has not been found
     * @return String Property value as a String
     */
    public String getProperty(String name, String defaultValue) {
        String ret = _props.get(name);
        return ret != null ? ret : defaultValue;
    }

    /**
     * returns the String representation of the specified required (not-null) property.
     * 
     * @param name
     *            Required property name
     * @return String Required property value as a String
     */
    public String getRequiredProperty(String name) {
        String ret = getProperty(name);
        if (ret == null) {
            throw new PersistenceException(21024, "Property '" + name
                    + "' is not defined for connection profile: " + _name, 
                    new Object[] {name, _name});
        }
        return ret;
    }

    /**
     * returns the boolean representation of the specified value.
     * 
     * @param name
     *            boolean property name
     * @return boolean boolean property value as a boolean
     */
    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * get the boolean representation of the specified value. Default value is
     * used when a value was not previously assigned to the property.
     * 
     * @param name
     *            boolean property name
     * @param defaultValue
     *            default value of property to be used if no value was
     *            previously assigned
     * @return boolean boolean property value as a boolean
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        // An empty stored value counts as unset and yields the default. Only the exact lowercase
        // "true" or "false" is accepted; "TRUE" throws error 21025.
        String value = getProperty(name, "");
        if (value.length() == 0) {
            return defaultValue;
        }
        if (value.equals("false")) {
            return false;
        } else if (value.equals("true")) {
            return true;
        } else {
            throw badValue(name, value);
        }
    }

    /**
     * returns the int representation of the specified value.
     * 
     * @param name
     *            int property name
     * @return int int property value as a int
     */
     public int getInt(String name) {
        // With no default, a missing property reaches parseInt as "" and is reported as invalid
        // value '' (error 21025) rather than as missing.
        String value = getProperty(name, "");
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            throw badValue(name, value);
        }
    }

    /**
     * returns the int representation of the specified value.
     * 
     * @param name
     *            int property name
     * @param defaultValue
     *            default value of property to be used if no value was
     *            previously assigned
     * @return int int property value as a int
     */
    public int getInt(String name, int defaultValue) {
        String value = getProperty(name, "");
        // An empty or missing value returns the default. Text such as "12a" still throws error
        // 21025 instead of defaulting.
        if (value.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            throw badValue(name, value);
        }
    }

    /**
     * sets the name of this ConnectionProfile.
     * 
     * @param name
     *            ConnectionProfile Name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * sets the default for the specified property value, only if not
     * previously assigned.
     * 
     * @param name
     *            Property name
     * @param value
     *            Property value as a String
     */
    public void setDefault(String name, String value) {
        // The default applies only to absent keys. A key explicitly stored with a null value
        // counts as present and is not replaced.
        if (_props.containsKey(name) == false) {
            _props.put(name, value);
        }
    }

    /**
     * set the specified value. If the property does not already exist, it is
     * added.
     * 
     * @param name
     *            Property name
     * @param value
     *            Property value as a String
     */
    public void setProperty(String name, String value) {
        _props.put(name, value);
    }

    private PersistenceException badValue(String name, String value) {
        return new PersistenceException(21025, "Property '" + name
                + "' has invalid value '" + value + "' for connection profile: " + _name, 
                new Object[] {name, value, _name});
    }
    /**
     * The directory comes from the static _path, so every profile in the process shares one
     * directory set by setPath.
     */
    private static String getFileName(String name) {
        String ret = _path + "/" + name + ".scp";
        return ret;
    }

    public void setString(String name, String value) {
        setProperty(name, value);
    }

    public String getString(String name) {
        return getProperty(name);
    }

    public String getStringWithDefault(String name, String defVal) {
        return getProperty(name, defVal);
    }

    public String getEncryptionKey() {
        String v = getProperty("encryptionKey");
        return v;
    }

    public void setEncryptionKey(String value) {
        setProperty("encryptionKey", value);
    }

    private String _name;

    private Map<String, String> _props = new HashMap<String, String>();

    private int maxDbConnections = 2;

    private LoginCertificate _certificate = null;

    private LoginCredentials _credentials = null;

    private boolean _isCertValid = false;

    /**
     * 
     * Corresponding synchronization profile for this profile
     * 
     * 
     */
    protected ConnectionProfile __syncProfile;

    /**
     * 
     * gets the corresponding synchronization profile for this profile,
     * creating one named after this profile if none was assigned
     * 
     * @return Corresponding synchronization profile for this profile
     * 
     */
    public ConnectionProfile getSyncProfile() {
        // The synchronization profile is created lazily and named after the current name. For
        // example, a profile named "a" gets "a_sync"; renaming afterwards does not rename an
        // already created sync profile.
        if (__syncProfile == null) {
            __syncProfile = new ConnectionProfile(_name + "_sync");
        }
        return __syncProfile;
    }

    /**
     * 
     * assigns the corresponding synchronization profile for this profile
     * 
     * @param _syncProfile
     *            Corresponding synchronization profile for this profile
     * 
     */
    public void setSyncProfile(ConnectionProfile _syncProfile) {
        this.__syncProfile = _syncProfile;
    }

    /**
     * 
     * assigns the corresponding synchronization profile for this profile, and
     * returns "this"
     * 
     * @param _syncProfile
     *            Corresponding synchronization profile for this profile
     * @return this profile
     */
    public ConnectionProfile initSyncProfile(ConnectionProfile _syncProfile) {
        setSyncProfile(_syncProfile);
        return this;
    }

    /**
     * 
     * back-end object for the endpoint.
     * 
     */
    protected Object __wrapperData;

    /**
     * 
     * assigns back-end object for the endpoint; returns "this"
     * 
     * @param _wrapperData
     *            back-end object for the endpoint
     * @return profile object
     * 
     */
    public ConnectionProfile initWrapperData(Object _wrapperData) {
        setWrapperData(_wrapperData);
        return this;
    }

    /**
     * gets back-end object for the endpoint.
     * 
     * @return WrapperData
     */
    public Object getWrapperData() {
        return __wrapperData;
    }

    /**
     * assigns back-end object for the endpoint.
     * 
     * @param _wrapperData
     *            back-end object
     */
    public void setWrapperData(Object _wrapperData) {
        this.__wrapperData = _wrapperData;
    }

    /**
     * Set client certificates to logon.
     * 
     * @param cert
     *            client certificates
     */
    public void setCertificate(LoginCertificate cert) {
        _certificate = cert;
        // The certificate becomes the active login. This flag decides whether getCertificate or
        // getCredentials returns a value, so only one of the two is reported at a time.
        _isCertValid = true;

        String user = cert.getSubjectCN();
        setUserName(user);
        // The subject CN becomes the user name and the signed certificate, encoded as Base64,
        // becomes the password. These go through the same properties that save leaves out.
        setPassword(BinaryUtil.toStringBase64(_certificate.getSignedCertificate()));
    }

    /**
     * get the client certificates.
     * 
     * @return client certificates
     */
    public LoginCertificate getCertificate() {
        if (_isCertValid) {
            return _certificate;
        }
        return null;
    }

    /**
     * Set user credentials to logon.
     * 
     * @param cred
     *            Credentials
     */
    public void setCredentials(LoginCredentials cred) {
        _credentials = cred;
        // Setting credentials switches off the certificate flag but keeps the certificate object;
        // getCertificate then returns null.
        _isCertValid = false;

        setUserName(cred.getUserName());
        setPassword(cred.getPassword());
    }

    /**
     * get the user credentials.
     * 
     * @return Credentials
     */
    public LoginCredentials getCredentials() {
        if (!_isCertValid) {
            return _credentials;
        }
        return null;
    }

    /**
     * set username in the case the username wasnt passed in the call to setCredentials()
     * 
     * @param value
     *            username
     */
    public void setUserName(String value) {
        setProperty("userName", value);
    }

    /**
     * set passwordif its not available in setCredentials()
     * 
     * @param value
     *            password
     */
    public void setPassword(String value) {
        setProperty("password", value);
    }

    /**
     * get the user name.
     * 
     * @return user name
     */
    public String getUserName() {
        String tempUserName = getProperty("userName");
        
        // A missing user name falls back to the application-wide connection properties.
        if (tempUserName == null) {
            return Application.getInstance().getConnectionProperties().getUserName();
        } else {
            return tempUserName;
        }
    }

    /**
     * get the password.
     * 
     * @return password
     */
    public String getPassword() {
        // This checks the user name, not the password. If a user name is set locally, the local
        // password is returned even when it is null. If no user name is set, the application
        // password is used even when a local password exists.
        String tempUserName = getProperty("userName");
        
        if (tempUserName == null) {
            return Application.getInstance().getConnectionProperties().getPassWord();
        } else {
            return getProperty("password");
        }       
    }

    /**
     * get network protocol.
     * 
     * @return protocol for synchronization
     */
    public String getNetworkProtocol() {
        return getProperty("mobiLinkStreamType", "http");
    }

    /**
     * set network protocol.
     * 
     * @param mobiLinkStreamType
     *            protocol for synchronization
     */
    public void setNetworkProtocol(String mobiLinkStreamType) {
        if (mobiLinkStreamType == null) {
            throw new NullPointerException("Connection profile error: MobiLink Stream Type can not be null");
        }

        // A comma-separated list is allowed, and each entry must be http or https in any case
        // after trimming. For example, "http, HTTPS" is accepted and stored unchanged.
        String[] values = mobiLinkStreamType.split(",");
        for (String v : values) {
            String tmp = v.trim();
            if (!tmp.equalsIgnoreCase("http")
                    && !tmp.equalsIgnoreCase("https")) {
                throw new ConnectionPropertyException(14812, 
                        "Network protocol should only be \"http\" or \"https\".");
            }
        }

        setProperty("mobiLinkStreamType", mobiLinkStreamType);
    }

    /**
     * get network stream parameters.
     * 
     * @return stream parameters string
     */
    public String getNetworkStreamParams() {
        return getStreamParams().toString();
    }

    /**
     * set network stream parameters.
     * 
     * @param mobiLinkStreamParams
     *            stream parameters string
     */
    public void setNetworkStreamParams(String mobiLinkStreamParams) {
        // This replaces the stream parameters held in streamParams, not a _props entry; save
        // serializes them from there.
        getStreamParams().fromString(mobiLinkStreamParams);
    }

    /**
     * get synchronization server name.
     * 
     * @return server name of synchronization
     */
    public String getServerName() {
        return getProperty("mobiLinkHost");
    }

    /**
     * set synchronization server name.
     * 
     * @param mobiLinkHost
     *            server name for synchronization
     */
    public void setServerName(String mobiLinkHost) {
        if (mobiLinkHost == null) {
            throw new NullPointerException("Connection profile error: MobiLink host can not be null");
        }
        setProperty("mobiLinkHost", mobiLinkHost);
    }

    /**
     * get synchronization server port number.
     * 
     * @return port number for synchronization
     */
    public int getPortNumber() {
        // The default 2480 matches the default MobiLink port in Connection.
        return getInt("mobiLinkPort", 2480);

    }

    /**
     * set synchronization server port number.
     * 
     * @param mobiLinkPort
     *            server port number for synchronization
     */
    public void setPortNumber(int mobiLinkPort) {
        if (mobiLinkPort <= 0) {
            // Rejection uses NullPointerException, matching Connection.setMobiLinkPort.
            throw new NullPointerException(
                    "Connection profile error: Set a valid non-zero mobiLink port number.");
        }
        String sMobiLinkPort = "" + mobiLinkPort;
        setProperty("mobiLinkPort", sMobiLinkPort);
    }

    /**
     * get domain name.
     * 
     * @return domain name of synchronization
     */
    public String getDomainName() {
        return getProperty("domainName");
    }

    /**
     * set domain name for synchronization.
     * 
     * @param domainName
     *            domain name for synchronization
     */
    public void setDomainName(String domainName) {
        if (domainName == null) {
            throw new NullPointerException("Connection profile error: domainName can not be null");
        }
        setProperty("domainName", domainName);
    }

    /**
     * get database page size.
     * 
     * @return the page size
     */
    public int getPageSize() {
        return (getInt("pageSize", 4096));
    }

    /**
     * set database page size.
     * 
     * @param pageSize
     *            the page size
     */
    public void setPageSize(int pageSize) {

        // Non-positive sizes are silently replaced by the default 4096 instead of being rejected;
        // setCacheSize does the same with 20480.
        if (pageSize <= 0) {
            pageSize = 4096;
        }
        setProperty("pageSize", "" + pageSize);
    }

    /**
     * get database cache size.
     * 
     * @return the cache size
     */
    public int getCacheSize() {
        return (getInt("cacheSize", 20480));
    }

    /**
     * set database cache size.
     * 
     * @param cacheSize
     *            the cache size
     */
    public void setCacheSize(int cacheSize) {

        if (cacheSize <= 0) {
            cacheSize = 20480;
        }
        setProperty("cacheSize", "" + cacheSize);
    }

    /**
     * get database collation.
     * 
     * @return the sort order
     */
    public String getCollation() {
        return (getProperty("collation"));
    }

    /**
     * set database collation.
     * 
     * @param collation
     *            the sort order
     */
    public void setCollation(String collation) {
        if (collation == null) {
            throw new NullPointerException("Connection profile error: collation can not be null");
        }
        setProperty("collation", "" + collation);
    }

    public boolean getAsyncReplay() {
        // Async replay is on unless the stored value is exactly "true"'s opposite in form: any
        // stored value other than "true", including "TRUE", reads as false, while a missing value
        // reads as true.
        return "true".equals(getStringWithDefault("asyncReplay", "true"));
    }

    /**
     * set to async replay upload data after synchronization
     * 
     * @param value
     *            boolean value
     */
    public void setAsyncReplay(boolean value) {
        setProperty("asyncReplay", value + "");
    }

    private NetworkStreamParams streamParams;

    public NetworkStreamParams getStreamParams() {
        if (streamParams == null) {
            streamParams = new NetworkStreamParams();
        }
        return streamParams;
    }

    /**
     * Create a Synchronization Connection object using ConnectionProfile
     * 
     * @return Connection object
     */
    public Connection toSyncConnection() {
        // A new Connection carries only user, password, host, port and stream settings. Its
        // setters throw on a null user name, password or host, so the profile must supply them.
        Connection conn = new Connection();
        conn.setUserName(getUserName());
        conn.setPassword(getPassword());
        conn.setMobiLinkHost(getServerName());
        conn.setMobiLinkPort(getPortNumber());
        conn.setMobiLinkStreamParam(getNetworkStreamParams());
        conn.setMobiLinkStreamType(getNetworkProtocol());
        return conn;
    }

    /**
     * Initialize network profile using Connection object.
     * 
     * @param conn
     *            Connection object
     */
    public void fromSyncConnection(Connection conn) {
        // Values pass through the profile setters, so a Connection built with the package-private
        // constructor can fail here on a null host or stream type, or a non-positive port.
        setUserName(conn.getUserName());
        setPassword(conn.getPassword());
        setServerName(conn.getMobiLinkHost());
        setPortNumber(conn.getMobiLinkPort());
        setNetworkStreamParams(conn.getMobiLinkStreamParam());
        setNetworkProtocol(conn.getMobiLinkStreamType());
    }

    /**
     * Initialize network profile using another network profile.
     * 
     * @param newCP
     *            the other ConnectionProfile
     */
    public void applyProperties(ConnectionProfile newCP) {
        Map<String, String> newProps = newCP._props;
        // Raw properties are copied first, so the credential calls below can overwrite the
        // userName and password just copied.
        for (String key : newProps.keySet()) {
            setProperty(key, newProps.get(key));
        }
        // getCertificate and getCredentials are mutually exclusive, so at most one of these two
        // branches runs.
        if (newCP.getCertificate() != null) {
            setCertificate(newCP.getCertificate());
        }
        if (newCP.getCredentials() != null) {
            setCredentials(newCP.getCredentials());
        }
        getStreamParams().applyParams(newCP.getStreamParams());
    }

    /**
     * Initialize network profile using ApplicationSettings.
     * 
     * @param appSettings
     *            application settings to take the connection properties from
     */
    public void applyProperties(ApplicationSettings appSettings) {
        /* Domain name */
        String domainName = appSettings.getStringProperty(ConnectionPropertyType.DomainName);
        // Empty or missing settings leave the current values untouched; only non-empty values
        // override.
        if (domainName != null && domainName.length() > 0) {
            setDomainName(domainName);
        }
        /* Synchronization server name */
        String syncServerName = appSettings
                .getStringProperty(ConnectionPropertyType.Sync_ServerName);
        if (syncServerName != null && syncServerName.length() > 0) {
            setServerName(syncServerName);
        }
        /* Port number */
        Integer syncPortNumber = appSettings
                .getIntegerProperty(ConnectionPropertyType.Sync_PortNumber);
        // A port of 0 counts as unset. A negative port still reaches setPortNumber and throws
        // there.
        if (syncPortNumber != null && syncPortNumber != 0) {
            setPortNumber(syncPortNumber);
        }
        String syncNetworkProtocol = appSettings
                .getStringProperty(ConnectionPropertyType.Sync_NetworkProtocol);
        if (syncNetworkProtocol != null && syncNetworkProtocol.length() > 0) {
            setNetworkProtocol(syncNetworkProtocol);
        }
        NetworkStreamParams otherParams = new NetworkStreamParams();
        String syncNetworkStreamParams = appSettings
                .getStringProperty(ConnectionPropertyType.Sync_NetworkStreamParams);
        if (syncNetworkStreamParams != null && syncNetworkStreamParams.length() > 0) {
            otherParams.fromString(syncNetworkStreamParams);
        }
        String syncURLSuffix = appSettings.getStringProperty(ConnectionPropertyType.Sync_URLSuffix);
        if (syncURLSuffix != null && syncURLSuffix.length() > 0) {
            otherParams.setUrl_Suffix(syncURLSuffix);
        }
        String syncE2EEncryptionKey = appSettings
                .getStringProperty(ConnectionPropertyType.Sync_E2EEncryptionKey);
        // Unlike the other settings, an empty key or certificate string is still applied, because
        // only null is skipped.
        if (syncE2EEncryptionKey != null) {
            otherParams.setE2ee_Public_Key(syncE2EEncryptionKey);
        }
        String syncTrustedCertificates = appSettings
                .getStringProperty(ConnectionPropertyType.Sync_TrustedCertificates);
        if (syncTrustedCertificates != null) {
            otherParams.setTrusted_Certificates(syncTrustedCertificates);
        }

        boolean enableE2eeEncryption = appSettings
                .getBooleanProperty(ConnectionPropertyType.Sync_E2EEncryptionEnable);

        // Encryption is off unless it is enabled and a type is given. Every other case sets the
        // type explicitly to "none".
        if (enableE2eeEncryption) {
            String e2ee_type = appSettings.getStringProperty(ConnectionPropertyType.Sync_E2EEncryptionType);
            if (e2ee_type != null && !"".equals(e2ee_type)) {
                otherParams.setE2ee_Type(e2ee_type);
            } else {
                otherParams.setE2ee_Type("none");
            }
        } else {
            otherParams.setE2ee_Type("none");
        }

        // The collected parameters are merged into the existing ones rather than replacing them.
        getStreamParams().applyParams(otherParams);
    }

    private static String _path;

    /**
     * Enable the persistence trace facility.
     * 
     * @param enable
     *            , true to enable trace, false to disable.
     */
    public void enableTrace(boolean enable) {
        // trace has to be enabled on the SqlTrace level also
        SqlTrace.ENABLED = true;

        // SqlTrace.ENABLED is set to true even when enable is false. initTrace may overwrite the
        // two properties, so they are set after it to keep the caller's choice.
        initTrace();
        setProperty("enableTrace", enable + "");
        setProperty("withPayload", "false");
    }

    /**
     * Enable the persistence trace facility.
     * 
     * @param enable
     *            , true to enable trace, false to disable.
     * @param withPayload
     *            true to include the payload in the trace
     */
    public void enableTrace(boolean enable, boolean withPayload) {
        // trace has to be enabled on the SqlTrace level also
        SqlTrace.ENABLED = true;

        initTrace();
        setProperty("enableTrace", enable + "");
        setProperty("withPayload", withPayload + "");
    }

    private boolean initTraceCalled = false;

    /**
     * Initialize the persistence trace facility.
     *
     */
    public void initTrace() {
        // Trace setup runs only once per profile. The flag is set only after every step succeeds,
        // so a failed attempt is retried on the next call.
        if (initTraceCalled) {
            return;
        }

        MessagingClientLib oMcl = null;

        try {
            oMcl = MessagingClientLib.getInstance();
        } catch (Exception ex) {
            throw new ApplicationRuntimeException(ApplicationError.APPLICATION_NOT_INITIALIZED, "Application has not been initialized.", ex);
        }

        try {
            // trace level: 3 traces without payload, 5 traces with payload
            int mocaTraceLevel = (Integer) oMcl.getConfigProperty(1302);
            if (mocaTraceLevel == 3) {
                setProperty("enableTrace", "true");
                setProperty("withPayload", "false");
            } else if (mocaTraceLevel == 5) {
                setProperty("enableTrace", "true");
                setProperty("withPayload", "true");
            } else {
                setProperty("enableTrace", "false");
                setProperty("withPayload", "false");
            }

            // MocaTraceSizeKb unit is kB, trace file size unit is B
            // here to convert to B unit
            int mocaTraceSize = (Integer) oMcl.getConfigProperty(1303);
            // The unit is converted from kilobytes to bytes; for example 100 becomes 102400.
            mocaTraceSize = mocaTraceSize * 1024;

            setProperty("maxTraceFileSize", mocaTraceSize + "");

            //
            // setup trace for Syn, sql trace path and file name
            //
            String traceDir = _path + "/";

            // Any character other than a letter, digit, parentheses or '|' becomes '_'. For
            // example, "my.pkg" gives "my_pkg_log.txt". A missing packageName throws and is
            // wrapped as 21012.
            String traceFileName = getProperty("packageName").replaceAll("[^(a-z|A-Z|0-9)]", "_")
                    + "_log.txt";

            setProperty("traceFile", traceDir + traceFileName);

            try {
                oMcl.addTraceFileForUpload(traceDir, traceFileName);
                // also, add backup trace file name
                oMcl.addTraceFileForUpload(traceDir, traceFileName + ".bak");
            } catch (Exception e) {
                // Failing to register the trace files for upload is only logged and does not stop
                // trace setup.
                Log.e("SQL TRACE", "Failed to call addTraceFileForUpload() for adding trace files.", e);
            }

            initTraceCalled = true;
        } catch (Exception ex) {
            throw new PersistenceException(21012, "Connection profile error: initTrace failed. ", ex);
        }
    }

    /**
     * Sets the directory where connection profile files are loaded from and
     * saved to.
     * 
     * @param path
     *            the absolute path where the application connection profiles
     *            can be loaded/saved to a file
     */
    public static void setPath(String path) {
        _path = path;
    }
}
