/*
 * Holds one data source's settings and builds its UltraLite Android configuration on first demand
 * from the connection profile. The profile and Android context must be set first. getConfiguration
 * records the database file and encryption key it used, and isIdentical compares them with another
 * profile's values to tell whether this configuration matches. The thread-local flag is only
 * stored and returned.
 */
package com.sybase.afx.ulj;

import android.content.Context;

import com.ianywhere.ultralitejni12.ConfigFile;
import com.ianywhere.ultralitejni12.Configuration;
import com.ianywhere.ultralitejni12.DatabaseManager;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.PersistenceException;

public class DataSourceInfo {
    private Configuration _configuration;
    private String _databaseFile;
    private ConnectionProfile _connectionProfile;
    private String _encryptionKey;
    private boolean _threadLocal;
    private Context _context;

    /**
     * Null-safe string equality: two nulls are equal, and a null and a non-null value are not.
     */
    private boolean equals(
            final String x, 
            final String y) {
        if (x == null) {
            if (y == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return x.equals(y);
        }
    }
    
    /**
     * Compares only the stored database file and encryption key, and false until a configuration
     * has been built; both are compared with those named by the argument.
     */
    public boolean isIdentical(
            final ConnectionProfile connectionProfile) {
        if (_configuration == null) {
            return false;
        }
        if (!equals(_databaseFile, connectionProfile.getProperty("databaseFile"))) {
            return false;
        }
        if (!equals(_encryptionKey, connectionProfile.getProperty("encryptionKey"))) {
            return false;
        }
        return true;
    }

    /**
     * Builds the configuration once, checking again inside the lock so concurrent callers share
     * one result. Any failure is rethrown as PersistenceException code 21012 and leaves the
     * configuration unset, so the next call tries again.
     */
    public Configuration getConfiguration() {
        if (_configuration != null) {
            return _configuration;
        }
        synchronized (this) {
            if(_configuration == null) {
                try {
                    _databaseFile = _connectionProfile.getProperty("databaseFile");
                    final ConfigFile config = DatabaseManager.createConfigurationFileAndroid(getDatabaseFile(),_context);
                    config.setPageSize( _connectionProfile.getPageSize());
                    // Cache size and lazy index loading are applied only when the profile names
                    // them; otherwise the configuration keeps its own values.
                    if(_connectionProfile.getProperty("cacheSize") != null) {
                    	config.setCacheSize(_connectionProfile.getCacheSize());
                    }
                    if(_connectionProfile.getProperty("lazyLoadIndexes") != null) {
                    	config.setLazyLoadIndexes(_connectionProfile.getBoolean("lazyLoadIndexes"));
                    }
                    _encryptionKey = _connectionProfile.getProperty("encryptionKey");
                    // A present key both sets the database key and turns on AES encryption.
                    if(_connectionProfile.getProperty("encryptionKey") != null) {
                        config.setDatabaseKey(_connectionProfile.getProperty("encryptionKey"));
                        config.enableAesDBEncryption();
                    }
                    final String collation = _connectionProfile.getProperty("collation");
                    // The collation is appended to any existing creation string after a semicolon,
                    // so an existing "a=1" with collation "x" gives "a=1;collation=x".
                    if (collation != null) {
                    	String creationString = config.getCreationString();
                    	if (creationString == null) {
                    		creationString = "collation="+collation;
                    	} else {
                    		creationString += ";collation="+collation;
                    	}
                    	config.setCreationString(creationString);
                    }
                    this.setConfiguration(config);
                } catch (final Exception ex) {
                	throw new PersistenceException(21012, ex.toString(), ex);
                }

            }
        }
        return _configuration;
    }

    public String getDatabaseFile() {
        return _databaseFile;
    }

    public void setConfiguration(final Configuration configuration) {
        _configuration = configuration;
    }

    public void setDatabaseFile(final String file) {
        _databaseFile = file;
    }

    
    public void setThreadLocal(final boolean threadLocal) {
        _threadLocal = threadLocal;
    }

    public boolean getThreadLocal() {
        return _threadLocal;
    }
    
    public void setConnectionProfile(final ConnectionProfile connectionProfile) {
        _connectionProfile = connectionProfile;
    }

    public ConnectionProfile getConnectionProfile() {
        return _connectionProfile;
    }

    public void setContext(Context context) {
    	_context = context;
    }

}
