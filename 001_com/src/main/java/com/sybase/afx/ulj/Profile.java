package com.sybase.afx.ulj;

/**
 * contain info about unwired server and relational
 * database, it will be load initially, and option to
 * save the profile.
 */
public class Profile {
	/**
	 * Return the profile ID.
	 * @return UUID profile ID.
	 */
	public UUID getId(){
		return id;
	}

	/**
	 * Package-private so that only this package can assign the id that keys the profile in
	 * ProfileManager.
	 */
	void setId(UUID id){
		this.id = id;
	}

	/**
	 * Return the sync protocol.
	 * @return String sync protocol.
	 */
	public String getSyncProtocol(){
		return protocol;
	}

	/**
	 * Set the sync protocol.
	 * <br>The protocol should be either <b>http</b> or <b>https</b>
	 * @param protocol String sync protocol.
	 */
	public void setSyncProtocol(String protocol){
		this.protocol = protocol;
	}

	/**
	 * Return the profile name.
	 * @return String profile name.
	 */
	public String getName(){
		return name;
	}

	/**
	 * Set the profile name.
	 * @param name String profile name.
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * Return the server name.
	 * @return String server name.
	 */
	public String getServerName(){
		return serverName;
	}

	/**
	 * Set the server name.
	 * <br>Server name contains either IP address or the domain name.
	 * @param serverName String server name.
	 */
	public void setServerName(String serverName){
		this.serverName = serverName;
	}

	/**
	 * Return the server port.
	 * @return int server port.
	 */
	public int getServerPort(){
		return serverPort;
	}

	/**
	 * Set the server port.
	 * @param serverPort int server port.
	 */
	public void setServerPort(int serverPort){
		this.serverPort = serverPort;
	}

	int getUnwiredAcceleratorResourceId(){
		return rid;
	}

	void setUnwiredAcceleratorResourceId(int rid){
		this.rid = rid;
	}

	/**
	 * Return the package name.
	 * @return String package name.
	 */
	public String getPackage(){
		return packageName;
	}

	/**
	 * Set the package
	 * @param packageName String package name.
	 */
	public void setPackage(String packageName){
		this.packageName = packageName;
	}

	/**
	 * Return the unwired accelerator user's name.
	 * @return String user's name.
	 * @see setUnwiredAcceleratorUserName
	 */
	public String getUnwiredAcceleratorUserName(){
		return userName;
	}

	/**
	 * Set the user's name to be used to login into unwired server.
	 * @param userName String user's name.
	 * @see setUnwiredAcceleratorPassword
	 */
	public void setUnwiredAcceleratorUserName(String userName){
		this.userName = userName;
	}

	/**
	 * Return the unwired accelerator user's password.
	 * @return String user's password.
	 * @see setUnwiredAcceleratorPassword
	 */
	public String getUnwiredAcceleratorPassword(){
		return password;
	}

	/**
	 * Set the unwired accelerator user's password.
	 * @param password String user's password.
	 * @see setUnwiredAcceleratorUserName
	 */
	public void setUnwiredAcceleratorPassword(String password){
		this.password = password;
	}

	/**
	 * Fields start as empty strings or fixed defaults rather than null, so getters return non-null
	 * values until a setter stores null.
	 */
	private UUID id = UUID.emptyUUID();
	private String name = "";
	private String serverName = "";
	private int serverPort = 0;
	private String protocol = "http";
	private String password = "";
	private String userName = "";
	/**
	 * Internal resource id, reachable only within this package, and initialized to 0 until set.
	 */
	private int rid = 0;
	private String packageName = "";
	private String afariaServer = "";
	private String afariaChannelName = "SUP\\SUPStockChannel";
	/**
	 * The Afaria and admin ports start at -1 rather than 0, so an unset port can be told apart
	 * from a configured one.
	 */
	private int afariaPort = -1;
	private String afariaProtocol = "";
	private int adminServerHttpPort = -1;
	private int adminServerHttpsPort = -1;
	private String domainName = "default";
	/**
	 * Unlike the other fields this one has no default, so getDatabaseEncryptionKey returns null
	 * until a key is set.
	 */
	private String encryptionkey;
	
	/**
	 * Saving goes through the ProfileManager singleton, which stores the profile in the database
	 * and then adds it to its collection under its id.
	 */
	public void save(){
		ProfileManager.getInstance().saveProfile(this);
	}

	/**
	 * Removes this profile from the manager's collection and the database, and clears it if it is
	 * the active profile.
	 */
	public void delete(){
		ProfileManager.getInstance().deleteProfile(this);
	}
	
	public String getAfariaServer(){
		return afariaServer;
	}
	
	public String getAfariaChannelName(){
		return afariaChannelName;
	}
	
	public int getAfariaPort(){
		return afariaPort;
	}
	
	public String getAfariaProtocol(){
		return afariaProtocol;
	}

	/**
	 * Get the admin server http port
	 * @return int admin server http port.
	 */
	public int getAdminServerHttpPort(){
		return adminServerHttpPort;
	}
	
	/**
	 * Get the admin server https port
	 * @return int admin server https port.
	 */
	public int getAdminServerHttpsPort(){
		return adminServerHttpsPort;
	}
	
	/**
	 * Get the domain name to which this profile belongs. default "default".
	 * @return String domain name.
	 */
	public String getDomainName(){
		return domainName;
	}
	
	public void setAfariaServer(String as){
		afariaServer = as;
	}
	
	public void setAfariaChannelName(String cn){
		afariaChannelName = cn;
	}
	
	public void setAfariaPort(int port){
		afariaPort = port;
	}
	
	public void setAfariaProtocol(String pType){
		afariaProtocol = pType;
	}
	
	public void setAdminServerHttpPort(int port){
		adminServerHttpPort = port;
	}
	
	public void setAdminServerHttpsPort(int port){
		adminServerHttpsPort = port;
	}
	
	public void setDomainName(String domain){
		domainName = domain;
	}

	public void setDatabaseEncryptionKey(String key){
		encryptionkey = key;
	}

	public String getDatabaseEncryptionKey()
	{
		return encryptionkey;
	}
}
