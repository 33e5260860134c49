/*
 * Keeps an app's local profile store and per-profile databases on UltraLite. A single shared
 * instance lazily opens the local database, or creates it on certain failures. That database's
 * file name is prefixed by the configured application name, and it holds the profile and property
 * tables. Profile rows are read into a ProfileManager, saved by insert or update keyed on a UUID,
 * deleted, or marked as the single active one, while name/value properties are upserted and read
 * by name. Per-profile connections are opened under a file name built from server, port and
 * package, and cached by that name. Each write method commits before returning.
 */
package com.sybase.afx.ulj;

import android.util.Log;

import com.ianywhere.ultralitejni12.Configuration;
import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.DatabaseManager;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.ianywhere.ultralitejni12.UUIDValue;
import com.sybase.collections.StringList;
import com.sybase.persistence.PersistenceException;

import java.util.Hashtable;
import java.util.Vector;

public class DBManager
{

	/**
	 * Opened once by getLocalConnection and then reused for every profile and property statement;
	 * nothing in this class sets it back to null.
	 */
	private Connection localdbconn = null;
	
	/**
	 * Cleared after each profile save and each change of the active profile.
	 */
	private Hashtable mAppsCache = new Hashtable();
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static DBManager dbm;
	/**
	 * Per-profile connections keyed by the file name from getDBName; an entry is added once a
	 * connection is obtained and is not removed in this class.
	 */
	private Hashtable connCache = new Hashtable();
	

	
	
	/**
	 * Synchronized so concurrent first calls create one instance; if construction throws, the
	 * error is only logged, null is returned, and the next call tries again.
	 */
	static synchronized DBManager getInstance()
	{
		if( dbm == null )
		{
			try {
				dbm = new DBManager();
			} catch (Exception e) {
				Log.e("create database manage fail", "create database manage fail", e);
			}
		}
		return dbm;
		
	}
	
	/**
	 * Replaces the manager's profile list with every row of the profile table, in query order. A
	 * row whose active flag is set is also passed to setLastActiveProfile, so if several rows are
	 * active the last one read wins. Any failure, including opening the local database, is printed
	 * and rethrown as a RuntimeException carrying only the message, and setProfiles is then not
	 * called.
	 */
	void loadProfileManager(ProfileManager profileManager)
	{

		Vector vector = new Vector();
		try
		{

			UUIDValue uagid = null;
			Connection conn = getLocalConnection();
			
			PreparedStatement ps = conn.prepareStatement("SELECT uagid, pname, mlserver, mlport, mlstreamtype, mlstreamparams, rid, ridName, username, " + 
				 											      "password, uahost, active, mlstreamtype, encryptionkey FROM profile");

			try
			{
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					 uagid = rs.getUUIDValue(1);
					 String name = rs.getString(2);
					 String serverName = rs.getString(3);
					 int serverPort = rs.getInt(4);
					 String streamtype = rs.getString(5);
					 String streamparams = rs.getString(6);
					 int unwiredAcceleratorResourceId = rs.getInt(7);
					 String rid = rs.getString(8);
					 String mcsUserName = rs.getString(9);
					 String mcsPassword = rs.getString(10);
					 String host = rs.getString(11);
					 boolean isactive = rs.getBoolean(12);
					 String syncProtocol = rs.getString(13);
					 String encryptionkey = rs.getString(14);
					 Profile p = new Profile();
					   p.setName(name);
					   p.setServerName(serverName);
					   p.setServerPort(serverPort);
					   p.setUnwiredAcceleratorResourceId(unwiredAcceleratorResourceId);
					   p.setPackage(rid);
					   p.setUnwiredAcceleratorUserName(mcsUserName);
					   p.setUnwiredAcceleratorPassword(mcsPassword);
					   p.setSyncProtocol(syncProtocol);
					   p.setDatabaseEncryptionKey(encryptionkey);
					   // The stored uniqueidentifier is wrapped here, and deleteProfile,
					   // saveActiveProfile and saveProfile later unwrap it with getObject and a
					   // cast to UUIDValue.
					   UUID id = new UUID(uagid);
					   p.setId(id);
					   if (isactive)
						   profileManager.setLastActiveProfile(p);
					   vector.addElement(p);	
				}
			}
			finally
			{
				if( ps != null )
				ps.close();
			}

		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());		
			ex.printStackTrace();
			throw new RuntimeException("UltraliteJ Exception: " + ex.getMessage());
		}
		Profile[] aProfile;
        aProfile = new Profile[vector.size()];
        vector.copyInto(aProfile);
        profileManager.setProfiles(aProfile);
    }

	
	
	
	/**
	 * Opens the local database once and keeps it in localdbconn. The file is localdb.rep, prefixed
	 * by the application name and an underscore when one is set, so the name "demo" gives
	 * "demo_localdb.rep". A non-empty configured password and the configured page size are applied
	 * before connecting.
	 */
	protected Connection getLocalConnection() throws ULjException
	{
		if( localdbconn == null)
		{
				String dbfile = "localdb.rep";
		    	
		    	String applicationName = DatabaseConfig.getApplicationName();    	
				if (applicationName != null && !applicationName.equals("")) {
					dbfile = applicationName + "_" + dbfile;
		    	}	
				
				Configuration config = createConfiguration(dbfile);
				
				String str = DatabaseConfig.getPassword();
				if (str != null && !str.equals("")) {
					config.setPassword(str);
		    	}

				config.setPageSize(DatabaseConfig.getPageSize());
				
				try
				{ 
					localdbconn = DatabaseManager.connect(config);
					 
	            }
	            catch( com.ianywhere.ultralitejni12.ULjException sex)
	            {
	            	
					// Only these three error codes lead to creating a new database with its
					// tables; any other ULjException becomes a RuntimeException, and no connection
					// is kept.
					if ((sex.getErrorCode() == -954) || (sex.getErrorCode() == -974 || (sex.getErrorCode() == -34)))
					{
						Log.e("No locale DB","local database does not exist");
						localdbconn = DatabaseManager.createDatabase(config);
						createLocalDatabase(localdbconn);
					}
					else
					{
						throw new RuntimeException("UltraliteJ encountered error : " + sex);
						
					}

	            }
				catch (Exception e)
				{

					// Any failure from connect other than a ULjException is handled like a missing
					// database: a new one is created and its tables are built.
					Log.e("No locale DB","local database does not exist");
					localdbconn = DatabaseManager.createDatabase(config);
					createLocalDatabase(localdbconn);
				}
		}
		return localdbconn;
	}
	
	
	/**
	 * Builds the per-profile file name as server.port.package.rep, replacing each of ? : / \ * " <
	 * > | and space in the package with an underscore, and adds the application-name prefix as
	 * getLocalConnection does. For example, server "sync", port 2480 and package "my app:1" give
	 * "sync.2480.my_app_1.rep". The profile's package must be non-null.
	 */
	public String getDBName(Profile profile){
		String serverName = profile.getServerName();
		int serverPort = profile.getServerPort();
		String rid = profile.getPackage();

		String ridName = rid.replace('?', '_');
		ridName = ridName.replace(':', '_');
		ridName = ridName.replace('/', '_');
		ridName = ridName.replace('\\', '_');
		ridName = ridName.replace('*', '_');
		ridName = ridName.replace('"', '_');
		ridName = ridName.replace('<', '_');
		ridName = ridName.replace('>', '_');
		ridName = ridName.replace('|', '_');
		ridName = ridName.replace(' ', '_');

		String dbfile = serverName + "." + serverPort + "." + ridName + ".rep";
		String applicationName = DatabaseConfig.getApplicationName(); 
		if (applicationName != null && !applicationName.equals(""))
		{
			dbfile = applicationName+"_"+dbfile;
	    }
		return dbfile;
	}

	/**
	 * Returns the cached connection for this profile's file name, or opens one with the configured
	 * password and page size. Any connect failure creates a new database, but unlike the local
	 * database no tables are created in it here. The connection is cached only once obtained, so a
	 * failing createDatabase leaves no entry.
	 */
	private Connection getConnection(Profile profile) throws ULjException
	{
		String dbfile = getDBName(profile);

		Connection connection = (Connection) connCache.get(dbfile);

		if (connection == null)
		{
			Configuration config = createConfiguration(dbfile);
		
			String str = DatabaseConfig.getPassword();
			if (str != null && !str.equals("")) {
				config.setPassword(str);
	    	}

			config.setPageSize(DatabaseConfig.getPageSize());			
			try
			{
				connection = DatabaseManager.connect(config);
				
	        }
	
	        catch (Exception e)
	        {
				Log.e("No locale DB","local database does not exist");
				connection = DatabaseManager.createDatabase(config);
			}

			connCache.put(dbfile, connection);
		}
		return connection;
	}
	
	/**
	 * Both the local and the per-profile databases get their configuration through this one
	 * helper.
	 */
	private Configuration createConfiguration(String configStoreName) throws ULjException {

		return ConfigurationCreater.createConfiguration( configStoreName );
	}


	/**
	 * Creates the profile and property tables, running and committing each statement on its own,
	 * so a failure on the second leaves the profile table in place. A ULjException is rethrown as
	 * PersistenceException code 21012. Profile names are unique in the schema, so inserting a
	 * second profile with an existing name fails at execute.
	 */
	protected static Connection createLocalDatabase(Connection conn) throws ULjException
	{
		StringList sqls = new StringList();
		sqls.add("create table  \"profile\" ( \"uagid\" uniqueidentifier not null default newid() , "
				 +"\"pname\" varchar(50) not null unique, \"mlserver\" varchar(256) , \"mlport\" integer , "
				 +"\"mlstreamtype\" varchar(10), \"mlstreamparams\" varchar(256), "
				 +"\"rid\" integer ," + " \"username\"  varchar(128) ," 
				 +"\"password\" varchar(128) ," + " \"uahost\" varchar(256) , "
				 +"\"active\" bit , \"ridName\" varchar(256) not null, \"uaauthprotocol\" varchar(10), \"encryptionkey\" varchar(128),"
				 +"primary key(\"uagid\"))");
		
		sqls.add("create table  \"property\" ( \"uagid\" uniqueidentifier not null default newid() , "
				 +"\"name\" varchar(256) not null unique , \"value\" varchar(256) ,"
				 +"primary key(\"uagid\"))");

		  PreparedStatement ps = null;
		  try
		  {
			  for (String sql : sqls)
			  {
				  try
				  {
					  ps = conn.prepareStatement(sql);
					  ps.execute();
					  conn.commit();
				  }
				  finally
				  {
					  ps.close();
				  }
			  }
		  }
		  catch (ULjException ex)
		  {
			  throw new PersistenceException(21012, ex.getMessage(), ex);
		  }
		  return conn;
			
	}
	 
	 
	 /**
	  * Deletes the row whose uagid matches the profile's id and commits; an id with no stored row
	  * deletes nothing. Errors are rethrown as a RuntimeException carrying only the message.
	  */
	 public  synchronized void deleteProfile(Profile profile)
	 {
		 PreparedStatement ps = null;

		 try
		 {
			 try
			 {
				 Connection conn = getLocalConnection();
				 ps = conn.prepareStatement("DELETE FROM profile WHERE uagid = ?");
				 ps.set(1, (UUIDValue)profile.getId().getObject());
				 ps.execute();
				 conn.commit();
			 }
			 finally
			 {
				 if( ps != null )
				 ps.close();
			 }
		 }
		 
		 catch(Exception ex)
		 {
			 System.out.println("Exception: "+ex.getMessage());
			 throw new RuntimeException("UltraliteJ Exception: " + ex.getMessage());
		 }
		 
	}
	 
	 
	 /**
	  * Clears the active flag on every row, then sets it on this profile's row, with one commit
	  * after both updates, so at most one row stays active. If the id matches no row, no profile
	  * is left active.
	  */
	 public  synchronized void saveActiveProfile(Profile profile)
	 {
		 PreparedStatement ps = null;

		 try
		 {
			 try
			 {
				 Connection conn = getLocalConnection();
				 ps = conn.prepareStatement("UPDATE profile SET "  
						 +" active = ? WHERE active = ?");
				 ps.set(1, false);
				 ps.set(2, true);
				 ps.execute();

				 ps = conn.prepareStatement("UPDATE profile SET " +
						 " active = ? WHERE uagid = ?");
				 ps.set(1, true);
				 ps.set(2, (UUIDValue)profile.getId().getObject());
				 ps.execute();
				 conn.commit();
				 mAppsCache.clear();
			 }
			 finally
			 {
				 if( ps != null )
				 ps.close();
			 }
		 }
		 
		 catch(Exception ex)
		 {
			 throw new RuntimeException("UltraliteJ Exception: " + ex.getMessage());
		 }
		 
	}
	 
	 /**
	  * Updates the row with the profile's id if there is one, and otherwise inserts a row under a
	  * freshly generated id that is also written back to the profile. The profile must carry a
	  * non-null id even when new, because the lookup reads it. Exceptions are passed on unwrapped.
	  */
	 public  synchronized void saveProfile(Profile profile) throws Exception
	 {	

		 	PreparedStatement ps = null;
		   
		   
		    Connection conn = getLocalConnection();
		   
		   PreparedStatement pst = conn.prepareStatement("SELECT uagid, encryptionkey FROM profile WHERE uagid = ?");
		   pst.set(1, (UUIDValue)(profile.getId().getObject()));

		  try
		  {	
		      ResultSet rs = pst.executeQuery();
		      if (rs.next())
		      {
		    	  // A stored encryption key may not change: a non-null key that differs from the
		    	  // stored one aborts before any write. A null key passes, and the stored key
		    	  // stays as it is because the update does not touch that column.
		    	  if ((profile.getDatabaseEncryptionKey() != null) && (!(profile.getDatabaseEncryptionKey().equals(rs.getString(2)))))
		    		  throw new RuntimeException("Encryption Key should not be changed:");
			      ps = conn.prepareStatement("UPDATE profile SET "  
						 +"pname = ?, mlserver = ?, mlport = ?, mlstreamtype = ?, mlstreamparams = ?, "
						 +"rid = ?, username = ?, password = ?, " 
						 +"uahost = ?, ridName = ?, mlstreamtype = ? WHERE uagid = ?");
			      ps.set(1, profile.getName());
			      ps.set(2, profile.getServerName());
			      ps.set(3, profile.getServerPort());
			      // Positions 4, 5 and 9 are written as empty strings rather than values from the
			      // profile.
			      ps.set(4, "");
			      ps.set(5, "");
			      ps.set(6, profile.getUnwiredAcceleratorResourceId());
			      ps.set(7, profile.getUnwiredAcceleratorUserName());
			      ps.set(8, profile.getUnwiredAcceleratorPassword());
			      ps.set(9, "");
			      ps.set(10, profile.getPackage());  
			      ps.set(11, profile.getSyncProtocol()); 
			      ps.set(12, (UUIDValue)profile.getId().getObject());
			      ps.execute();
		      } else {
		    	  	  ps = conn.prepareStatement( "INSERT INTO profile (uagid, pname, mlserver, mlport, mlstreamtype, mlstreamparams, rid, username, " 
								 +"password, uahost, active, ridName, mlstreamtype, encryptionkey)" 
								 +" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
		    	  	  // Any id already on the profile is replaced by this new one.
		    	  	  UUID profileId = UUID.generateUUID();
		    	  	  profile.setId(profileId);
					  ps.set(1, (UUIDValue)profileId.getObject());
				      ps.set(2, profile.getName());
				      ps.set(3, profile.getServerName());
				      ps.set(4, profile.getServerPort());
				      ps.set(5, "");
				      ps.set(6, "");
				      ps.set(7, profile.getUnwiredAcceleratorResourceId());
				      ps.set(8, profile.getUnwiredAcceleratorUserName());
				      ps.set(9, profile.getUnwiredAcceleratorPassword());
				      ps.set(10, "");
				      // New profiles start inactive; saveActiveProfile is what marks one active.
				      ps.set(11, false);
				      ps.set(12, profile.getPackage());
				      ps.set(13, profile.getSyncProtocol());
				      ps.set(14, profile.getDatabaseEncryptionKey());
				      ps.execute();
		      }
		     
			  conn.commit();
			  mAppsCache.clear();
		  } 
		  finally {
			  if(pst!=null)
				  pst.close();
			  if(ps!=null)
				  ps.close();
		  }
		 
	}

	 /**
	  * Inserts or updates the value stored under name. Names are unique in the property table, so
	  * there is one row per name. The insert lists no columns and relies on the table order uagid,
	  * name, value. Only a ULjException is wrapped into a RuntimeException.
	  */
	 public void setProperty( Profile profile, String name, String value )
	 {
		 PreparedStatement  ps = null;
		 PreparedStatement psSelect=null;
		 try  {
			 try  {
				 Connection conn = getLocalConnection();
				 psSelect = conn.prepareStatement("SELECT name FROM property WHERE name = ?");			
				 psSelect.set( 1, name );

				 ResultSet  rs = psSelect.executeQuery();
				 if( rs.next() ) {
					 ps = conn.prepareStatement( "UPDATE property SET value = ? WHERE name = ?" );
					 ps.set( 1, value );
					 ps.set( 2, name );
					 ps.execute();
				 }
				 else {
					 ps = conn.prepareStatement( "INSERT INTO property VALUES (?, ?, ?)" );
					 ps.set( 1, (UUIDValue)UUID.generateUUID().getObject() );
					 ps.set( 2, name);
					 ps.set( 3, value );
					 ps.execute();
				 }
				 conn.commit();
			 }
			 finally {
				 if( ps!=null ) ps.close();
				 if( psSelect!=null ) psSelect.close();
			 }
		 }
		 catch( ULjException ex ) { throw new RuntimeException( "UltraliteJ Exception: " + ex.getMessage() ); }
	 }


	 /**
	  * Returns the value stored under name, or null when no such row exists.
	  */
	 public String getProperty( Profile profile, String name ) {
		 PreparedStatement  ps = null;
		 try {
			 Connection conn = getLocalConnection();
			 ps = conn.prepareStatement("SELECT value FROM property WHERE name = ?");
			 try {
				 ps.set( 1, name );
				 ResultSet  rs = ps.executeQuery();			
				 String value = null;
				 if( rs.next() )	value = rs.getString( 1 );
				 return value;
			 }
			 finally {
				 if( ps!=null )	ps.close();
			 }
		 }		 
		 catch( ULjException ex ) { throw new RuntimeException( "UltraliteJ Exception: " + ex.getMessage() ); }
	 }


}
