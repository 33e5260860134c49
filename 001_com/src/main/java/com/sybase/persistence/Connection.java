package com.sybase.persistence;

import com.sybase.afx.ulj.UUID;

/**
 * This is a helper class used to make a connection to Synchronization server
 * 
 */
public class Connection {
    /** Profile ID */
    private UUID id;
    /** Name of the identity */
    private String name;
    /** MobiLink host name */
    private String mobiLinkHost;
    /** MobiLink host port number. Default 2480. */
    private int mobiLinkPort = 2480;
    /** MobiLink communication stream type */
    private String mobiLinkStreamType = "http";
    /** MobiLink communication stream parameter */
    private String mobiLinkStreamParam;
    /** User name used to register to MobiLink */
    private String userName;
    /** Password used to register to MobiLink */
    private String password;
    /** Package name for this Profile */
    private String packageName;
    /** Afaria host name */
    private String afariaServer;
    /** Channel to use on Afaria Host */
    private String afariaChannelName = "SUP\\SUPStockChannel";
    /** Port number to use on Afaria Host */
    private int afariaPort = 3007;
    /** Protocol used by Afaria */
    private String afariaProtocol = "xnet";
    /** SUP Server Port */
    private int supServerPort = 2000;
    /** Domain used in Afaria */
    private String domainName = "default";
    /** encryption key */
    private String encryptionkey;

    /**
     * Creates a connection with default values
     */
    public Connection() {

    }

    /**
     * Get profile ID
     * 
     * @return profile ID
     */
    public UUID getId() {
        return id;
    }

    /**
     * Set profile ID
     * 
     * @param uuid
     *            profile ID
     */
    public void setId(UUID uuid) {
        // A null id is rejected here, yet the package-private constructor assigns id without this
        // check, so a null id can still enter through that path.
        if (uuid == null) {
            throw new NullPointerException("Connection profile error: Profile Id can not be null");
        }
        this.id = uuid;
    }

    /**
     * Constructor setting all connection members
     * 
     * @param _id
     *            profile ID
     * @param _name
     *            Name of Profile
     * 
     * @param _mobiLinkStreamType
     *            MobiLink communication stream type
     * @param _mobiLinkStreamParam
     *            MobiLink communication stream parameter
     * @param _mobiLinkHost
     *            MobiLink host
     * @param _mobiLinkPort
     *            MobiLink host port
     * @param _userName
     *            User name to register to MobiLink host
     * @param _password
     *            Password to register to MobiLink host
     * @param _packageName
     *            Package name for this Profile
     * @param _afariaServer
     *            Afaria host name
     * @param _afariaPort
     *            Port of Afaria host
     * @param _afariaProtocol
     *            Protocol used by Afaria.
     * @param _supServerPort
     *            SUP server port.
     * @param _domainName
     *            Domain used in Afaria
     */
    Connection(UUID _id, String _name, String _mobiLinkStreamType,
            String _mobiLinkStreamParam, String _mobiLinkHost, int _mobiLinkPort,
            String _userName, String _password, String _packageName, String _afariaServer,
            int _afariaPort, String _afariaProtocol, int _supServerPort, String _domainName) {
        // Every field is assigned directly, so the null and port checks in the setters are
        // skipped. The encryption key and the Afaria channel are not parameters and keep their
        // field values, which is null for the key and the initializer value for the channel.
        id = _id;
        name = _name;
        // Passing null here replaces the "http" default with null, which setMobiLinkStreamType
        // would refuse.
        mobiLinkStreamType = _mobiLinkStreamType;
        mobiLinkStreamParam = _mobiLinkStreamParam;
        mobiLinkHost = _mobiLinkHost;
        // Any int is accepted here, including zero or a negative number that setMobiLinkPort would
        // reject.
        mobiLinkPort = _mobiLinkPort;
        userName = _userName;
        password = _password;
        packageName = _packageName;
        afariaServer = _afariaServer;
        afariaPort = _afariaPort;
        afariaProtocol = _afariaProtocol;
        supServerPort = _supServerPort;
        domainName = _domainName;
    }

    /**
     * 
     * Get Connection Name
     * 
     * @return Connection Name
     */
    public String getName() {
        return name;
    }

    /**
     * set connection name
     * 
     * @param name
     *            Name of connection.
     */
    public void setName(String name) {
        // Null is rejected, but an empty string is accepted as a name.
        if (name == null) {
            throw new NullPointerException("Connection profile error: Profile name can not be null");
        }
        this.name = name;
    }

    /**
     * 
     * Get MobiLink host stream type
     * 
     * @return MobiLink host stream type
     */
    public String getMobiLinkStreamType() {
        return mobiLinkStreamType;
    }

    /**
     * set MobiLink host stream type
     * 
     * @param mobiLinkStreamType
     *            MobiLink host stream type
     */
    public void setMobiLinkStreamType(String mobiLinkStreamType) {
        // Null is rejected, but the value is not checked against a fixed list here.
        // ConnectionProfile.setNetworkProtocol is where only http or https is allowed.
        if (mobiLinkStreamType == null) {
            throw new NullPointerException(
                    "Connection profile error: MobiLink Stream Type can not be null");
        }
        this.mobiLinkStreamType = mobiLinkStreamType;
    }

    /**
     * 
     * Get MobiLink host stream parameters
     * 
     * @return MobiLink host stream parameters
     */
    public String getMobiLinkStreamParam() {
        return mobiLinkStreamParam;
    }

    /**
     * set MobiLink host stream parameters
     * 
     * @param mobiLinkStreamParam
     *            MobiLink host stream parameters
     */
    public void setMobiLinkStreamParam(String mobiLinkStreamParam) {
        // Null is accepted here, so callers reading the stream parameter must handle a missing
        // value.
        this.mobiLinkStreamParam = mobiLinkStreamParam;
    }

    /**
     * Get MobiLink host
     * 
     * @return MobiLink host
     */
    public String getMobiLinkHost() {
        return mobiLinkHost;
    }

    /**
     * Set MobiLink host
     * 
     * @param mobiLinkHost
     *            MobiLink host
     */
    public void setMobiLinkHost(String mobiLinkHost) {
        // Only null is rejected; an empty host string is stored as given.
        if (mobiLinkHost == null) {
            throw new NullPointerException("Connection profile error: MobiLink host can not be null");
        }
        this.mobiLinkHost = mobiLinkHost;
    }

    /**
     * Get MobiLink port
     * 
     * @return MobiLink port
     */
    public int getMobiLinkPort() {
        return mobiLinkPort;
    }

    /**
     * Set MobiLink port
     * 
     * @param mobiLinkPort
     *            MobiLink port
     */
    public void setMobiLinkPort(int mobiLinkPort) {
        // Zero and negative ports are rejected with a NullPointerException rather than
        // IllegalArgumentException, so callers catching by type must catch NullPointerException.
        // The upper bound is not checked, so 70000 is stored as given.
        if (mobiLinkPort <= 0) {
            throw new NullPointerException(
                    "Connection profile error: Set a valid non-zero mobiLink port number.");
        }
        this.mobiLinkPort = mobiLinkPort;
    }

    /**
     * Get package name
     * 
     * @return package name
     */
    public String getPackage() {
        return packageName;
    }

    /**
     * Set Package name
     * 
     * @param packageName
     *            Package name
     */
    public void setPackage(String packageName) {
        // The getter and setter are named getPackage and setPackage, while the field is
        // packageName.
        if (packageName == null) {
            throw new NullPointerException("Connection profile error: Package can not be null");
        }
        this.packageName = packageName;
    }

    /**
     * Get user name
     * 
     * @return user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set user name
     * 
     * @param userName
     *            user name
     */
    public void setUserName(String userName) {
        // ConnectionProfile.toSyncConnection passes its user name straight in, so a profile with
        // no user name and no application fallback value makes that conversion throw here.
        if (userName == null) {
            throw new NullPointerException("Connection profile error: UserName can not be null");
        }
        this.userName = userName;
    }

    /**
     * Get password
     * 
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set password
     * 
     * @param password
     *            password
     */
    public void setPassword(String password) {
        // The same applies to the password; toSyncConnection fails here if the profile yields no
        // password.
        if (password == null) {
            throw new NullPointerException("Connection profile error: Password can not be null");
        }
        this.password = password;
    }

    /**
     * Get Afaria server name
     * 
     * @return Afaria server name
     */
    public String getAfariaServer() {
        return afariaServer;
    }

    /**
     * Set Afaria server name
     * 
     * @param afaria
     *            Server name
     */
    public void setAfariaServer(String afaria) {
        // The Afaria setters perform no validation, so null, empty and non-positive values are all
        // stored.
        this.afariaServer = afaria;
    }

    /**
     * Get Afaria server port
     * 
     * @return Afaria server port
     */
    public int getAfariaPort() {
        return afariaPort;
    }

    /**
     * Set Afaria server port
     * 
     * @param afaria
     *            server port
     */
    public void setAfariaPort(int afaria) {
        // The port is not range-checked, unlike setMobiLinkPort, so 0 or a negative value is kept.
        this.afariaPort = afaria;
    }

    /**
     * Get Afaria channel name
     * 
     * @return Afaria channel name
     */
    public String getAfariaChannel() {
        return afariaChannelName;
    }

    /**
     * Set Afaria channel name
     * 
     * @param afariaChannel
     *            channel name
     */
    public void setAfariaChannel(String afariaChannel) {
        afariaChannelName = afariaChannel;
    }

    /**
     * Get Afaria protocol
     * 
     * @return Afaria protocol
     */
    public String getAfariaProtocol() {
        return afariaProtocol;
    }

    /**
     * Set Afaria protocol
     * 
     * @param afariaProtocol
     *            Afaria protocol
     */
    public void setAfariaProtocol(String afariaProtocol) {
        this.afariaProtocol = afariaProtocol;
    }

    /**
     * Get SUP server port.
     * 
     * @return SUP server port.
     */
    public int getSupServerPort() {
        return supServerPort;
    }

    /**
     * Set SUP server port.
     * 
     * @param supServerPort
     *            SUP server port.
     */
    public void setSupServerPort(int supServerPort) {
        // The SUP port is not range-checked either; the default is 2000 until this is called.
        this.supServerPort = supServerPort;
    }

    /**
     * Get domain name.
     * 
     * @return domain name
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Set Afaria domain
     * 
     * @param domainName
     *            domain name
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * Get encryption key
     * 
     * @return encryption key
     */
    public String getEncryptionKey() {
        return encryptionkey;
    }

    /**
     * Set encryption key
     * 
     * @param encryptionkey
     *            encryptionkey
     */
    public void setEncryptionKey(String encryptionkey) {
        // Null is accepted; there is no default key.
        this.encryptionkey = encryptionkey;
    }

}
