/*
 * Stores a named vault of encrypted binary and string values, plus encrypted configuration such as
 * password policy, timestamps and retry counters, as rows in a shared Android content provider.
 * Each row holds a vault_id, an item_key, an item_value and an is_config type. The password is
 * stretched with PBKDF2 into two AES keys. One key encrypts item names deterministically under a
 * per-vault fixed IV, so lookups can match stored keys; the other encrypts values with a random IV
 * and an appended digest, while a third key, built from the vault ID, guards the retry counters so
 * they work while locked. init must run first, then createVault or getVault, then unlock before
 * values are used; a vault found in the SharedDataVaultLegacy store is migrated into this format
 * on its first unlock or password change, and one static lock serializes provider access across
 * all instances.
 */
package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secure data vault for storing (key, value) pairs, backed by a shared content provider.
 */
public class SharedDataVault extends DataVault { 
    
	/**
	 * Shared by every vault instance; set by init and checked by checkContext before provider
	 * access, so no vault can be opened or queried before init has run.
	 */
	private static Context context = null;
    /**
     * Value of the vault_id column on every row this instance reads or writes.
     */
    private String dataVaultID;
    /**
     * AES key derived from the password and the saltV row; encrypts item values and all
     * configuration values except the retry counters. Null while locked.
     */
    private SecretKey valueEncryptionKey;
    /**
     * AES key derived from the password and the saltK row; encrypts item and configuration names
     * into the item_key column. Null means locked, which is the first thing isLocked checks.
     */
    private SecretKey dbKeyEncryptionKey;
    /**
     * Derived from the vault ID, a fixed suffix and saltK rather than from the password, so
     * RetryLimit and RetryCount can be read and written while the vault is locked and a failed
     * unlock can still be counted. lock() leaves it set.
     */
    private SecretKey retryEncryptionKey;
    /**
     * Cached key for the public encrypt and decrypt helpers, loaded from or created as the
     * EXTERNALKEY value on first use.
     */
    private SecretKey extEncryptionKey;
    /**
     * True when the current unlock, creation or password change used a null password; reset
     * whenever the password keys are cleared.
     */
    private boolean defaultPasscodeUsed = false;    
    /**
     * Non-null only when getVault found the ID in the old store; unlock and password changes then
     * migrate it, and migrateData drops the reference once its records are copied.
     */
    private SharedDataVaultLegacy legacyVault;
    private static ContentResolver s_oContentResolver=null;
    
    /**
     * Fixed 16-byte IV read from the ivKey row and used for all name encryption, so the same name
     * always yields the same item_key and rows can be found by name. It must be loaded before any
     * encryptDBKey call.
     */
    private byte[] ivKey=null;
    
    /**
     * One process-wide monitor for all vault instances; it guards the static context and resolver
     * as well as the per-instance key fields.
     */
    private static Object lockObject = new Object();

	/**
	 * PBKDF2 iteration counts: current keys use 1000, and 10000 is tried only to read vaults or
	 * retry counters written under the higher count.
	 */
	private static final int ITCOUNT = 1000, ITCOUNT_LEGACY = 10000;
    /**
     * A single shared AES/CBC/PKCS5 cipher. Every use synchronizes on it, because init and doFinal
     * must run as a pair and a Cipher instance is not safe for concurrent use.
     */
    private static final Cipher aesCBCCipher;
	/**
	 * Known configuration names by kind. Only migrateData reads these sets, to decide which old
	 * config records to copy; all three kinds are stored as decimal long text.
	 */
	private static final Set<String> LONG_CONF_KEYS = new HashSet<String>();
	private static final Set<String> BOOLEAN_CONF_KEYS = new HashSet<String>();
	private static final Set<String> RETRY_CONF_KEYS = new HashSet<String>();

	/**
	 * Base URI of all vault rows; vaultExists appends /existence/ and the encoded vault ID to it.
	 */
	private static final String DATA_PROVIDER_URI_STR = "content://com.sybase.dataprovider.datavaultprovider/v2";
	private static final Uri DATA_PROVIDER_URI = Uri.parse(DATA_PROVIDER_URI_STR);
	/**
	 * Item name under which the generated key for the external encrypt/decrypt helpers is stored
	 * as an ordinary binary value.
	 */
	private static final String DBKEY_EXTERNALKEY = "EXTERNALKEY";

    /**
     * PBKDF2 with HMAC-SHA1; the factory is created once and shared by every key derivation.
     */
    private final static String PASSWORD_ALGORITHM = "PBKDF2WithHmacSHA1";
    private final static SecretKeyFactory secretKeyFactory;
	
    static {
    	// Names listed here are the configuration rows migrateData converts from the old store.
    	LONG_CONF_KEYS.add("LastUnlockTime");
    	LONG_CONF_KEYS.add("LockTimeout");
    	LONG_CONF_KEYS.add("PasswordTimeout");
    	LONG_CONF_KEYS.add("LastPasswordResetTime");
    	LONG_CONF_KEYS.add("VersionNumber");
    	LONG_CONF_KEYS.add("MinLength");
    	LONG_CONF_KEYS.add("MinUniqueChars");
    	BOOLEAN_CONF_KEYS.add("PasswordPolicyEnabled");
    	BOOLEAN_CONF_KEYS.add("DefaultPasswordAllowed");
    	BOOLEAN_CONF_KEYS.add("HasDigits");
    	BOOLEAN_CONF_KEYS.add("HasUpper");
    	BOOLEAN_CONF_KEYS.add("HasLower");
    	BOOLEAN_CONF_KEYS.add("HasSpecial");
    	RETRY_CONF_KEYS.add("RetryLimit");
    	RETRY_CONF_KEYS.add("RetryCount");

		// A missing algorithm fails class loading, so no vault can be used on a platform without
		// PBKDF2 or AES/CBC.
		try {
			secretKeyFactory = SecretKeyFactory.getInstance(PASSWORD_ALGORITHM);
		} catch(NoSuchAlgorithmException e) {
			throw new ExceptionInInitializerError(e);
		}
		
        try {
			aesCBCCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch(Exception x) {
			throw new ExceptionInInitializerError(x);
		}
    }

    /**
     * Initializes the Datavault. Must be called before any other methods on the class are invoked using the current activity.
     * @throws com.sybase.persistence.DataVaultException
     */
    public static void init(Context context) throws DataVaultException {
    	// Code 4 marks an invalid argument throughout this class.
    	if (context==null)
    		throw new DataVaultException("Invalid parameter", 4);
    	// The context and resolver are static, so a later init call replaces them for every
    	// existing vault instance.
    	synchronized (lockObject) {
    		SharedDataVault.context = context;
    		s_oContentResolver = context.getContentResolver();
    	}
        // The old store is initialised as well, so its vaults can be detected and migrated later.
        SharedDataVaultLegacy.init(context);
    }

    /** @deprecated use {@link #createVault(String, char[])} instead */
    @Deprecated 
    public static SharedDataVault createVault(String dataVaultID, String password, String salt) throws DataVaultException {
    	// The salt argument is ignored; only the password is forwarded, and a null password
    	// selects the salt-derived default key.
    	char[] pwdArr = null;
    	if (password != null) {
    		pwdArr = password.toCharArray();
    	}

    	return createVault(dataVaultID, pwdArr);
    }

    /**
     * Fails with code 1 if a vault with this ID already exists. A null password creates a vault
     * keyed by the default key derived from its salts.
     */
    public static SharedDataVault createVault(String dataVaultID, char[] password) throws DataVaultException {
    	return new SharedDataVault(dataVaultID, true, password);
    }

    

    /**
     * Opening does not unlock; the vault stays locked until unlock succeeds. Fails with code 3 if
     * the vault does not exist.
     */
    public static SharedDataVault getVault(String dataVaultID) throws DataVaultException {
        return new SharedDataVault(dataVaultID, false, null);
    }

    /**
     * Removes the vault from both stores: first from the old store if it holds the ID, then every
     * provider row with this vault_id, so data, configuration, salts and IV all go together.
     */
    public static void deleteVault(String vaultId) throws DataVaultException {
    	if (vaultId==null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
        // vaultExistsInLegacy throws code 100 when no provider answers, so nothing is deleted in
        // that case.
        if(vaultExistsInLegacy(vaultId))
        	SharedDataVaultLegacy.deleteVault(vaultId);
         
    	synchronized (lockObject) {
    	   	checkContext();
    	   	
    	   	s_oContentResolver.delete(DATA_PROVIDER_URI,"vault_id = ?", new String[]{vaultId});
		}
    }
    
    /**
     * Uses the provider's MIME-type query on the existence path of the older base URI, without
     * /v2; a first character of '1' means the old store holds the ID.
     */
    private static boolean vaultExistsInLegacy(String vaultId) throws DataVaultException {
    	if (vaultId==null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
    	synchronized (lockObject) {
    				
			checkContext();
	    	
	    	String sUri = "content://com.sybase.dataprovider.datavaultprovider/existence/" + URLEncoder.encode(vaultId);
	    	String sResult = s_oContentResolver.getType(Uri.parse(sUri));
	    	
	    	if (sResult == null) {
	    		throw new DataVaultException("Content provider not installed", 100);
			}
	    	
	    	// Any first character other than '1' counts as absent.
	    	return (sResult.charAt(0) == '1');
		}
    }

    
    /**
     * Same existence query as vaultExistsInLegacy, but against the current /v2 base URI.
     * checkDeleted calls it at the start of most operations, so each of them costs one provider
     * round-trip.
     */
    public static boolean vaultExists(String vaultId) throws DataVaultException {
    			
			if (vaultId==null)
	    		throw new DataVaultException("Invalid parameter", 4);
			
			synchronized (lockObject) {
				checkContext();
		    	
		        String sUri = DATA_PROVIDER_URI_STR + "/existence/" + URLEncoder.encode(vaultId);
		    	String sResult = s_oContentResolver.getType(Uri.parse(sUri));
		    	
		    	// A null type means no provider answered the URI; this is reported as code 100
		    	// rather than as "not found".
		    	if (sResult == null) {
		    		throw new DataVaultException("Content provider not installed", 100);
				}
		    	
		    	return (sResult.charAt(0) == '1');
		    	
			}
    }
    
    /**
     * Checks only that the provider's package is installed, through PackageManager, without
     * querying the provider. Unlike most methods it does not need init.
     */
    public static boolean isContentProviderInstalled(Context context) {
		synchronized (lockObject) {
			try {
				context.getPackageManager().getPackageInfo(
						"com.sybase.dataprovider", 0);
				return true;
			} catch (PackageManager.NameNotFoundException x) {}
			
			return false;
		}    	
    }
    
    /** @deprecated use {@link #unlock(char[])} instead */
    @Override
    @Deprecated 
    public void unlock(String password, String salt) throws DataVaultException {
    	// For a vault still in the old store, this unlocks it with the given password and salt,
    	// then migrates its records into a fresh vault under the same password. A new char array
    	// is made for each call because createDataVault and internalUnlock zero the array they
    	// receive.
    	synchronized (lockObject) {
    		if (legacyVault != null) {
	    		char[] pwdArr = null;
	    		if (password != null) {
	        		pwdArr = password.toCharArray();
	        	}
	
	        	char[] saltArr = null;
	        	if (salt != null) {
	        		saltArr = salt.toCharArray();
	        	}
	
	    		legacyVault.unlock(pwdArr, saltArr, true);
	    		
	    		if (password != null) {
    				migrateData(password.toCharArray());
    			} else {
    				migrateData(null);
    			}
			}
		}

    	// Runs for migrated and unmigrated vaults alike. After a migration the keys are derived
    	// again and checked, with expiry and policy rules applied.
    	if (password != null) {
			internalUnlock(password.toCharArray(), true);
    	} else {
    		internalUnlock(null, true);
    	}
    }

    /**
     * For an old-store vault the migration itself sets the keys, so internalUnlock is skipped.
     * Otherwise internalUnlock performs a hard unlock, where a wrong password throws code 5 and
     * counts toward the retry limit.
     */
    @Override
    public void unlock(char[] password) throws DataVaultException {
    	synchronized (lockObject) {
	    	if (legacyVault != null) {
				if (password != null) {
					legacyVault.unlock(password, null, true);
	    		} else {
	    			legacyVault.unlock(null, null, true);
	    		}
				
				migrateData(password);
			} else {
				internalUnlock(password, true);
			}
    	}
    }

    /**
     * Copies every record out of the old store, deletes that store, then creates a new vault with
     * fresh salts, IV and keys for the password and stores the records again. legacyVault is
     * cleared first so that later calls on this instance use the new format.
     */
    private void migrateData(char[] password) {
    	List<DataRecord> oldRecs = legacyVault.getDataRecords();
    	legacyVault = null;
    	SharedDataVaultLegacy.deleteVault(dataVaultID);
    	createDataVault(password);
    	
    	// Types 0, 2 and 3 fall through to the same call and keep their stored type; any other
    	// type number is dropped without a log entry.
    	for (DataRecord rec: oldRecs) {
    		int type = rec.getType();
    		
    		 switch (type) {
			case 0 :
				// old unspecified, where = any
			case 2 :
				// old string
			case 3 :
				// old binary
				internalSetValue(rec.getKey(), rec.getValue(), type);
				break;
			// Config records are copied only for known names, and their value text must parse as a
			// decimal long; a non-numeric value throws NumberFormatException out of the migration.
			// Booleans arrive as such longs too, so setConfigLong serves all three sets.
			case 1 :
				// old config
				if (LONG_CONF_KEYS.contains(rec.getKey())
						|| BOOLEAN_CONF_KEYS.contains(rec.getKey())
						|| RETRY_CONF_KEYS.contains(rec.getKey())) {
					try {
						setConfigLong(rec.getKey(),
								Long.parseLong(new String(rec.getValue(), "UTF-8")));
					} catch (UnsupportedEncodingException x) {
						throw new DataVaultException("Error during migration of config data.", 13,
								x);
					}
				} else {
					Log.w("MIGRATION", "Unknown config key: " + rec.getKey());
				}

				break;
			}
    	}
	}
    
    /**
     * Clears only the password-derived keys; the retry key stays, so counters remain usable. Does
     * nothing for an unmigrated old-store vault, and throws code 3 if the vault is gone.
     */
    @Override
    public void lock() throws DataVaultException {
    	if (legacyVault != null)
    		return;
    	
    	checkDeleted();
    	synchronized (lockObject) {
    		valueEncryptionKey = null;
    		dbKeyEncryptionKey = null;
    		defaultPasscodeUsed = false;
		}
    }
    
    @Override
    public boolean isLocked() throws DataVaultException {
    	if (legacyVault != null)
    		return legacyVault.isLocked();
    	
    	checkDeleted();
    	synchronized (lockObject) {
    		
    		// A held key is first checked against the stored VersionNumber row. If another writer
    		// to the shared provider changed the password, that row is no longer found, the value
    		// key is cleared and code 8 is thrown; after that an elapsed lock timeout locks the
    		// vault.
    		if (dbKeyEncryptionKey == null) {
    			return true;
    		}
    		
    		if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
    			valueEncryptionKey = null;
    			defaultPasscodeUsed = false;
    			throw new DataVaultException("Credentials have changed. Vault is now locked.", 8);
    		}
    		
    		if (hasTimeoutElapsed()) {
    			lock();
    			
    			return true;
    		}
    		
    		return false;
    	}
    }
    
    /**
     * Restarts the lock timeout by writing now as LastUnlockTime. It requires an unlocked vault,
     * and the unlock check may itself lock the vault if the timeout has already run out.
     */
    @Override
    public void resetLockTimeout() throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
    		checkUnlocked();
    		
    		setLastUnlockTime();
		}
    }
    
    /**
     * Restarts the password expiry period from now.
     */
    protected void resetPasswordTimeout() throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
    		checkUnlocked();
    		
    		setLastPasswordResetTime();
		} 
    }

    /** @deprecated use {@link #modifyPassword(char[])} instead */
    @Override
    @Deprecated 
    public void changePassword(String password, String salt) throws DataVaultException {
    	if (password != null) {
			modifyPassword(password.toCharArray());
    	} else {
    		modifyPassword(null);
    	}
    }

    /**
     * Moves every data row and the listed configuration rows from one key pair to another. Item
     * keys are collected first and the cursor is closed, because the loop deletes and inserts rows
     * in the same table.
     */
    private void reEncryptDB(SecretKey oldDbKeyEncKey, SecretKey oldValueEncKey, SecretKey newDbKeyEncKey, SecretKey newValueEncKey) throws DataVaultException {
    	List<String> oldEncryptedDBKeys = new ArrayList<String>();

    	Cursor curs = null;
    	try {
	    	curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_key"}, "vault_id = ? and is_config <> 1", new String[]{dataVaultID}, null);
	    	boolean bFound = curs.moveToFirst();
	    	while (bFound) {
	    		oldEncryptedDBKeys.add(curs.getString(0));
	    		bFound =curs.moveToNext();
	    	}
    	} finally {
    		if (curs!= null)
    			curs.close();
    	}
    	String oldEncryptedDBKey;
    	for (int i = 0; i < oldEncryptedDBKeys.size(); i++) {
    		oldEncryptedDBKey = oldEncryptedDBKeys.get(i);
    		// The plain name is recovered with the old DB-key key so it can be encrypted again
    		// under the new one.
    		String oldDBKey = decodeString(decryptDBKey(hashKeyToByteArray(oldEncryptedDBKey), oldDbKeyEncKey));
    		byte[] value = null;
    		curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_value","is_config"}, "vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID,oldEncryptedDBKey}, null);
        	int type=0;
    		try {
        		if (curs.moveToFirst()) {
        			value = curs.getBlob(0);
        			type = curs.getInt(1);
    			}
    		} finally {
    			curs.close();
    		}
    		// The old row is removed before the new one is written; a row whose value was null is
    		// simply dropped.
    		s_oContentResolver.delete(DATA_PROVIDER_URI,"vault_id = ? and item_key = ? and is_config <> 1",new String[] {dataVaultID,oldEncryptedDBKey });
    		if (value != null) {
    			String newEncryptedHashKey = byteArrayToHashKey(encryptDBKey(encodeString(oldDBKey), newDbKeyEncKey));
    			byte[] newEncryptedValue = encrypt(decrypt(value, oldValueEncKey), newValueEncKey);
        	    // Clears any row already at the new item key, so the insert cannot leave two rows
        	    // for one name.
        	    s_oContentResolver.delete(DATA_PROVIDER_URI,"vault_id = ? and item_key = ? and is_config <> 1",new String[] {dataVaultID,newEncryptedHashKey });

    	    	ContentValues cv=new ContentValues();
    	    	cv.put("item_value",newEncryptedValue);
    	    	cv.put("vault_id", dataVaultID);
    	    	cv.put("item_key", newEncryptedHashKey);
    	    	// The original type is kept, so type checks on later reads still apply.
    	    	cv.put("is_config", type);
    	        Uri uri= s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
    	    	long lRowId= ContentUris.parseId(uri);
    	    	if (lRowId==-1)
    	    		throw new DataVaultException("Error inserting row into DB",
    	                    7);
    		}
    	}
    	// reflect in the timestamps the change
    	setLastUnlockTime();
    	// When called from modifyPassword, the key fields still hold the old keys, so both
    	// timestamps are written under the old keys and then carried over by the config
    	// re-encryption below. RetryLimit and RetryCount are left to the caller because they use
    	// the retry key.
    	setLastPasswordResetTime();
    	// Re-encrypt the configuration values
    	reEncryptConfigValue("LastUnlockTime", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("LockTimeout", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("PasswordTimeout", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("LastPasswordResetTime", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("VersionNumber", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("PasswordPolicyEnabled", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("DefaultPasswordAllowed", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("MinLength", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("HasDigits", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("HasUpper", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("HasLower", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("HasSpecial", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
    	reEncryptConfigValue("MinUniqueChars", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
	}

    /**
     * Requires an unlocked vault and a password that meets the current policy. A new saltK is
     * generated and saved while saltV is reused, so both password keys and the retry key change;
     * all rows are re-encrypted before the fields switch to the new keys.
     */
    @Override
    public void modifyPassword(char[] password)
            throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
    		checkUnlocked();
    		
    		// Validate password constraints
    		checkPasswordCompatibility(password, false);
    		
    		SecretKey oldValueEncryptionKey = valueEncryptionKey;
    		SecretKey oldDbKeyEncryptionKey = dbKeyEncryptionKey;
    		SecretKey oldRetryEncryptionKey = retryEncryptionKey;
    		byte[] saltK = null;
    		// Generate random data for salts. Separate salts are needed for generating
        	// different keys for encrypting values and keys in the DB.
    		int keySize=32;
    		saltK = new byte[keySize]; // 32 * 8 = 256 bits    		
    		SecureRandom random = new SecureRandom();
    		random.nextBytes(saltK);
    		// Saved before the re-encryption; later unlocks derive the DB-key key from this salt.
    		saveSalt(saltK, dataVaultID, true);
    		
    		byte[] saltV = loadSalt(dataVaultID, false);
    		
    		SecretKey newValueEncKey = deriveEncryptionKey(password, saltV, ITCOUNT);
    		SecretKey newDbKeyEncKey = deriveEncryptionKey(password, saltK, ITCOUNT);
    		// The separate key for the retry count must be created for all passwords, including the default password.
    		SecretKey newRetryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT);

    		defaultPasscodeUsed = (password == null);
    		checkContext();
    		reEncryptDB(oldDbKeyEncryptionKey, oldValueEncryptionKey, newDbKeyEncKey,
    				newValueEncKey);
    		// Re-encrypt the retry limit value since it is directly encrypted, not through a secondary key.
    		reEncryptConfigValue("RetryLimit", oldRetryEncryptionKey, newRetryEncryptionKey, oldRetryEncryptionKey, newRetryEncryptionKey);
    		// Both key pairs are the retry key, because retry rows use it for both name and value.
    		reEncryptConfigValue("RetryCount", oldRetryEncryptionKey, newRetryEncryptionKey, oldRetryEncryptionKey, newRetryEncryptionKey);
    		// The fields are switched last, so the old keys stay in use while reEncryptDB and the
    		// timestamps it writes still need them.
    		dbKeyEncryptionKey = newDbKeyEncKey;
    		valueEncryptionKey = newValueEncKey;
    		retryEncryptionKey = newRetryEncryptionKey;
		} 
    	// Zeroes the caller's array once the keys have been derived.
    	cleanPassword(password);
    }
    
    @Override
    @Deprecated
    public void changePassword(String currentPassword, String currentSalt, String newPassword, String newSalt) throws DataVaultException {
    	// For an unmigrated vault, this unlocks the old store with the current password and salt,
    	// then migrates under the new password. Otherwise both passwords go through
    	// modifyPassword(char[], char[]), and the salts are ignored.
    	synchronized (lockObject) {
	    	if (legacyVault != null) {
	    		char[] currPwdArr = null;
	    		if (currentPassword != null) {
	        		currPwdArr = currentPassword.toCharArray();
	        	}
	
	        	char[] currSaltArr = null;
	        	if (currentSalt != null) {
	        		currSaltArr = currentSalt.toCharArray();
	        	}
	
	    		legacyVault.unlock(currPwdArr, currSaltArr, true);    			
	    		migrateData(newPassword != null ? newPassword.toCharArray() : null);
			} else { 
	    		
	    		char[] curPwdArray=null,newPwdArray=null;
	    		if (currentPassword != null) {
	    			curPwdArray = currentPassword.toCharArray();
		    	}
	    		if (newPassword != null) {
	    			newPwdArray = newPassword.toCharArray();
		    	}
    			modifyPassword(curPwdArray, newPwdArray);
			}
    	}
    }

	/**
	 * Checks the current password with a soft unlock, which skips expiry and policy checks so an
	 * expired password can still be replaced, then sets the new one. For an unmigrated vault the
	 * new password becomes the password of the migrated vault.
	 */
	@Override
	public void modifyPassword(char[] currentPassword, char[] newPassword)
			throws DataVaultException {
    	synchronized (lockObject) {
	    	if (legacyVault != null) {
	    		if (currentPassword != null) {
	    			legacyVault.unlock(currentPassword, null, true);
	    		} else {
	    			legacyVault.unlock(null, null, true);
	    		}
	    		
	    		migrateData(newPassword);
			} else {
	    		internalUnlock(currentPassword, false);
	    		modifyPassword(newPassword);
			}
    	}
	}    

	@Override
	public void setPasswordPolicy(DVPasswordPolicy passwordPolicy)
            throws DataVaultException {
    	// A null policy stores the defaults of a new DVPasswordPolicy. Every numeric field is
    	// checked for a negative value before anything is written, so a rejected policy changes
    	// nothing.
    	checkDeleted();
    	synchronized (lockObject) {
    		checkUnlocked();
    		if (passwordPolicy == null) {
    			passwordPolicy = new DVPasswordPolicy();
    		}
    		if (passwordPolicy.getMinLength() < 0) {
    			throw new DataVaultException("Numeric argument may not be negative", 4);
    		}
    		if (passwordPolicy.getExpirationDays() < 0) {
    			throw new DataVaultException("Numeric argument may not be negative", 4);
    		}
    		if (passwordPolicy.getMinUniqueChars() < 0) {
    			throw new DataVaultException("Numeric argument may not be negative", 4);
    		}
    		if (passwordPolicy.getLockTimeout() < 0) {
    			throw new DataVaultException("Numeric argument may not be negative", 4);
    		} 
    		if (passwordPolicy.getRetryLimit() < 0) {
    			throw new DataVaultException("Numeric argument may not be negative", 4);
    		} 
    		setConfigBool("DefaultPasswordAllowed", passwordPolicy.getIsDefaultPasswordAllowed());
    		setConfigLong("MinLength", passwordPolicy.getMinLength());
    		setConfigBool("HasDigits", passwordPolicy.getHasDigits());
    		setConfigBool("HasUpper", passwordPolicy.getHasUpper());
    		setConfigBool("HasLower", passwordPolicy.getHasLower());
    		setConfigBool("HasSpecial", passwordPolicy.getHasSpecial());
    		setConfigLong("PasswordTimeout", passwordPolicy.getExpirationDays());		
    		setConfigLong("MinUniqueChars", passwordPolicy.getMinUniqueChars());
    		setConfigLong("LockTimeout", passwordPolicy.getLockTimeout());
    		setConfigLong("RetryLimit", passwordPolicy.getRetryLimit());
    		
    		// Changing the policy should lock the vault
    		lock();
		}
    }

    @Override
    public DVPasswordPolicy getPasswordPolicy() throws DataVaultException {
        // Requires an unlocked vault; unset entries come back as the defaults chosen in
        // internalGetPasswordPolicy.
        return internalGetPasswordPolicy(true);
    }

    @Override
    public boolean isDefaultPasswordUsed() {
    	if (legacyVault != null)
    		return legacyVault.isDefaultPasswordUsed();

    	checkDeleted();
		synchronized (lockObject) {
        	// While unlocked, the stored flag answers. While locked, the answer comes from trying
        	// the null-password key at 1000 iterations, and at 10000 only when the marker row is
        	// missing. A missing saltK row gives false.
        	if (valueEncryptionKey != null) {
        		return defaultPasscodeUsed;
        	} else {
        		byte[] saltK = loadSalt(dataVaultID, true);
        		if (saltK == null) {
        			return false; 
        		}
        		boolean result = true;
        		if (!isValidDBKeyEncryptionKey(deriveEncryptionKey(null, saltK, ITCOUNT))) {
                	// The marker row uses a plain, unencrypted item key and value. It is written
                	// by createDataVault and after a successful unlock, so its presence means the
                	// vault already uses 1000-iteration keys.
                	if (getConfigBlob(new String("KeyAKiraly")) == null) {
	    				result = isValidDBKeyEncryptionKey(deriveEncryptionKey(null, saltK, ITCOUNT_LEGACY));
                	} else {
                		result = false;
                	}
        		}
        	
        		return result; 
        	}
		}
    }
    
    @Override
    public void setValue(String name, byte[] value)
            throws DataVaultException {
    	// Version 0 vaults tag rows type 0 (unspecified); otherwise binary values are tagged type
    	// 3. getVersionNumber needs the vault unlocked, and a null value deletes the entry.
    	if (getVersionNumber() > 0) {
    		internalSetValue(name, value, 3);
    	} else {
    		internalSetValue(name, value, 0);
    	}
    }

    @Override
    public byte[] getValue(String name) throws DataVaultException {
		return internalGetValue(name, 3);
    }
    
    @Override
    public void setString(String name, String value) throws DataVaultException {
    	// Same as setValue, but the row is tagged type 2 and the string is turned into bytes by
    	// encodeString.
    	if (getVersionNumber() > 0) {
    		internalSetValue(name, encodeString(value), 2);
    	} else {
    		internalSetValue(name, encodeString(value), 0);
    	}
    }

    @Override
    public String getString(String name) throws DataVaultException {
    	return decodeString(internalGetValue(name, 2));
    }

    /**
     * Encrypts the name deterministically to find its row, then decrypts the value; returns null
     * when no row matches. On vaults of version 2 or higher, reading a name as string when it was
     * stored as binary, or the reverse, throws code 12; a type of 0 on either side skips the
     * check.
     */
    private byte[] internalGetValue(String name, int type) throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
        	checkUnlocked();
	    	if (name == null || name.length() == 0) {
	        	throw new DataVaultException("Name argument may not be empty or null", 4);
	        }
	        
	    	String encryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(name), dbKeyEncryptionKey));
	    	checkContext();
	    	
	    	Cursor curs = null;
	    	try {
		    	curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_value","is_config"}, "vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID,encryptedDBKey}, null);
		    	if (curs.moveToFirst()) {
		    		byte[] encryptedValue = curs.getBlob(0);
		    		if (encryptedValue != null && getVersionNumber() > 1) {
		    			int iThisType = curs.getInt(1);
		    			// Type 0 (unspecified) means the data was saved with an older version of the library,
		    			// so no check is done if it is passed here or stored.
		    			// This check is in case the same name is used for storing string and binary data types.
		    			if (type != 0 && iThisType != 0 && type != iThisType) {
		    				throw new DataVaultException("Name argument may not be empty or null", 12);
		    			}
		    		}
		    		return decrypt(encryptedValue, valueEncryptionKey);
		    	}
	    	} finally {
	    		if (curs != null)
	    			curs.close();
	    	}
	    	return null;
		}
    }

    /**
     * Deletion is setValue with null, which removes the row whatever its type.
     */
    @Override
    public void deleteValue(String name)
            throws DataVaultException {
    	checkDeleted();    	
    	synchronized (lockObject) {
    		checkUnlocked();
    		
    		setValue(name, null);
		}     
    }

    @Override
    public DVDataName[] getDataNames() throws DataVaultException {
        // Lists every data row, not configuration rows, with its name decrypted by the current
        // DB-key key and its stored type. A row with a null item_key gets an empty name.
        List <DVDataName> datavaultNames=new ArrayList<DVDataName>();

        checkDeleted();
        synchronized (lockObject) {
        	checkUnlocked();
        	checkContext();      	
	    	Cursor curs = null;
	    	try {
		    	curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_key","is_config"}, "vault_id = ? and is_config <> 1", new String[]{dataVaultID}, null);
		    	boolean bFound = curs.moveToFirst();
		    	while (bFound) {
		        	String encryptedHashKey = curs.getString(0);
		        	DVDataName dvDataName = new DVDataName();
		        	dvDataName.setName("");
		        	if (encryptedHashKey != null)
		        		dvDataName.setName(decodeString(decryptDBKey(hashKeyToByteArray(encryptedHashKey), dbKeyEncryptionKey)));
		        	dvDataName.setType(curs.getInt(1));
		        	datavaultNames.add(dvDataName);
		        	bFound =curs.moveToNext();
		    	}
	    	} finally {
	    		if (curs!= null)
	    			curs.close();
	    	}
		}
        return datavaultNames.toArray(new DVDataName[0]);
    }

	@Override
	public void setLockTimeout(int timeoutSeconds) throws DataVaultException {
    	checkDeleted();
    	if (timeoutSeconds < 0) {
    		throw new DataVaultException("Numeric argument may not be negative", 4);
    	}
		checkUnlocked();  
		setConfigLong("LockTimeout", timeoutSeconds);
	}  
	
    @Override
    public int getLockTimeout() throws DataVaultException {
    	return (int) getConfigLong("LockTimeout", 0, true);
    }
   
    @Override
    public void setRetryLimit(int limit) throws DataVaultException {
    	checkDeleted();
    	if (limit < 0) {
    		throw new DataVaultException("Numeric argument may not be negative", 4);
    	}
		checkUnlocked();  
		setConfigLong("RetryLimit", limit);
	}  
    
    @Override
    public int getRetryLimit() throws DataVaultException {
    	if (legacyVault != null)
    		return legacyVault.getRetryLimit();
    	
    	// Readable while locked, since the retry key comes from the vault ID rather than the
    	// password.
    	return (int) getConfigLong("RetryLimit", 0, false);
    }

    /**
     * Derives both password keys and accepts them if the DB-key key finds the VersionNumber row. A
     * hard unlock also enforces expiry and policy, which a soft one (hardUnlock false) skips.
     * Success resets RetryCount, stamps LastUnlockTime and zeroes the password array.
     */
    private void internalUnlock(char[] password, boolean hardUnlock)
            throws DataVaultException {
    	checkDeleted();
    	
		byte[] saltK = loadSalt(dataVaultID, true);
		byte[] saltV = loadSalt(dataVaultID, false);
		
		// No saltK row means the vault was never created in the current format.
		if(saltK == null) {
			throw new DataVaultException("Invalid Credentials", 4);
		}

		dbKeyEncryptionKey = deriveEncryptionKey(password, saltK, ITCOUNT);
		valueEncryptionKey = deriveEncryptionKey(password, saltV, ITCOUNT);
		boolean isInvalid = false;

		// If the 1000-iteration key fails and the marker row is absent, the vault may still be
		// under 10000-iteration keys. If those match, the whole vault is re-encrypted onto the
		// 1000-iteration keys already held in the fields.
		if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
			isInvalid = true;
        	byte[] keyGen = getConfigBlob(new String("KeyAKiraly"));
			if (keyGen == null) {
				SecretKeySpec dbKeyEncryptionKeyLegacy = deriveEncryptionKey(password, saltK, ITCOUNT_LEGACY);
				if (isValidDBKeyEncryptionKey(dbKeyEncryptionKeyLegacy)) {
	        		isInvalid = false;
	        		SecretKeySpec valueEncryptionKeyLegacy = deriveEncryptionKey(password, saltV, ITCOUNT_LEGACY);
	        		reEncryptDB(dbKeyEncryptionKeyLegacy, valueEncryptionKeyLegacy, dbKeyEncryptionKey, valueEncryptionKey);
				}
			}
		}
		
		// On a failed attempt the keys are cleared and the retry count rises. Example: with
		// RetryLimit 3, attempts one to three store counts 1 to 3, and the fourth computes 4 > 3
		// and deletes the vault. The exception is code 5 in both cases.
		if (isInvalid) {
			dbKeyEncryptionKey = null;
    		valueEncryptionKey = null;
    		
    		int retryLimit = (int) getConfigLong("RetryLimit", 0, false);
    		int curRetryCount = getRetryCount() + 1;
    		
    		if ((retryLimit > 0) && (curRetryCount > retryLimit)) {
    			deleteVault(dataVaultID);
    		} else {
    			setRetryCount(curRetryCount);
    		}
    		throw new DataVaultException("Invalid Credentials", 5);
    	}
		// Written after the first successful unlock, so later attempts skip the 10000-iteration
		// fallback.
		byte[] keyGen = getConfigBlob(new String("KeyAKiraly"));
		if (keyGen == null) {
			try {
				setConfigBlob(new String("KeyAKiraly"), new String("ocsibacsi").getBytes("UTF-8"));
			} catch(UnsupportedEncodingException x) {
				throw new DataVaultException("Error during setting key generation value.", 2, x);
			}
		}

		
		defaultPasscodeUsed = (password == null);
		// On expiry (code 57) or a policy breach (codes 50 to 56) the keys are cleared again.
		// RetryCount is still reset, because the password itself was right.
		if (hardUnlock) {
			try {
				checkPasswordExpiration();
				checkPasswordCompatibility(password, false); 
			} catch (DataVaultException x) {
				setRetryCount(0);
				valueEncryptionKey = null;
				dbKeyEncryptionKey = null;
    			defaultPasscodeUsed = false;
				throw x;
			}
		}
    	setRetryCount(0);
        setLastUnlockTime();
  		cleanPassword(password);
    }
    
    /**
     * Overwrites the caller's array in place with zero chars; null is ignored.
     */
    private void cleanPassword(char[] password) {
    	if (password != null) {
    		for (int i = 0; i < password.length; i++) {
				password[i] = 0;
			}
    	}
    }
    
    /**
     * Stores or deletes one data row; a null value deletes it. Otherwise an update of item_value
     * is tried first and an insert happens only when no row matched, so an existing row keeps its
     * original type even when written through a different setter.
     */
    private void internalSetValue(String name, byte[] value, int type)
            throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
	    	checkUnlocked();
	    	if (name == null || name.length() == 0) {
	        	throw new DataVaultException("Name argument may not be empty or null", 4);
	        }
	    	String encryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(name), dbKeyEncryptionKey));
	    	
	    	checkContext();
	    	if (value==null)
	    	{
	    	    s_oContentResolver.delete(DATA_PROVIDER_URI,"vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID,encryptedDBKey });
	    	    return;
	    	}
	        // Try updating the existing row
	    	ContentValues cv=new ContentValues();
	    	cv.put("item_value",encrypt(value,valueEncryptionKey));
		    if (0 == s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config <> 1", new String[] { dataVaultID, encryptedDBKey }))
		    {
		    	cv.put("vault_id", dataVaultID);
		    	cv.put("item_key", encryptedDBKey);
		    	cv.put("is_config", type);
		        Uri uri= s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
		    	long lRowId= ContentUris.parseId(uri);
		    	// parseId returns -1 when the returned URI has no numeric last segment; this is
		    	// reported as code 7.
		    	if (lRowId==-1)
		    		throw new DataVaultException("Error inserting row into DB",
		                    7);
		    	
		    }
    	}
    }
    
    /**
     * Moves one named configuration value between key pairs: the raw value is decrypted with the
     * old value key and encrypted with the new one. The old row is written with null first, so if
     * the old and new item keys coincide the new value is what remains. An absent value writes
     * nothing under the new key.
     */
    private void reEncryptConfigValue(String configName, SecretKey oldDBKeyEncryptionKey, SecretKey newDBKeyEncryptionKey, SecretKey oldValueEncryptionKey, SecretKey newValueEncryptionKey) throws DataVaultException {
    	String oldEncryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(configName), oldDBKeyEncryptionKey));
    	byte[] value = getConfigBlob(oldEncryptedDBKey);
    	setConfigBlob(oldEncryptedDBKey, null);
    	if (value != null) {
    		byte[] newEncryptedValue = encrypt(decrypt(value, oldValueEncryptionKey), newValueEncryptionKey);
    		setConfigBlob(byteArrayToHashKey(encryptDBKey(encodeString(configName), newDBKeyEncryptionKey)),
    				newEncryptedValue);
    	}
    }

    /**
     * Builds a policy from the stored rows. Unset entries default to "default password allowed"
     * and to zero or false for every other rule. Callers that have just set or verified the keys
     * pass false to skip the unlock check.
     */
    private DVPasswordPolicy internalGetPasswordPolicy(boolean checkUnlocked) throws DataVaultException {
    	checkDeleted();
    	synchronized (lockObject) {
	    	if (checkUnlocked) {
				checkUnlocked();
	    	}
	    	DVPasswordPolicy passwordPolicy = new DVPasswordPolicy();
	    	passwordPolicy.setIsDefaultPasswordAllowed(getConfigBool("DefaultPasswordAllowed", true, false));
	    	passwordPolicy.setMinLength((int)getConfigLong("MinLength", 0, false));
	    	passwordPolicy.setHasDigits(getConfigBool("HasDigits", false, false));
	    	passwordPolicy.setHasUpper(getConfigBool("HasUpper", false, false));
	    	passwordPolicy.setHasLower(getConfigBool("HasLower", false, false));
	    	passwordPolicy.setHasSpecial(getConfigBool("HasSpecial", false, false));
	    	passwordPolicy.setExpirationDays((int)getConfigLong("PasswordTimeout", 0, false));
	    	passwordPolicy.setMinUniqueChars((int)getConfigLong("MinUniqueChars", 0, false));
	    	passwordPolicy.setLockTimeout((int)getConfigLong("LockTimeout", 0, false)); 
	    	passwordPolicy.setRetryLimit((int)getConfigLong("RetryLimit", 0, false));
	    	return passwordPolicy;
		} 
    	
    }

    private void setRetryCount(int count) throws DataVaultException {
        // RetryCount uses the retry key, so it can be written during a failed unlock while no
        // password key is held.
        setConfigLong("RetryCount", count);
    }

    private int getRetryCount() throws DataVaultException {
        return (int)getConfigLong("RetryCount", 0, false);
    }

    private void setLastUnlockTime() throws DataVaultException {
        setConfigLong("LastUnlockTime", new Date().getTime());
    }

    private void setLastPasswordResetTime()
            throws DataVaultException {
        setConfigLong("LastPasswordResetTime", new Date().getTime());
    }

    private int getVersionNumber() throws DataVaultException {
    	// A missing row reads as version 1. Requires the vault to be unlocked.
    	return (int) getConfigLong("VersionNumber", 1, true);
    }

    /**
     * Runs the provider's existence query, so a vault deleted through another instance or process
     * is noticed here as code 3.
     */
    private void checkDeleted() throws DataVaultException {
        if (!vaultExists(dataVaultID)) {
            throw new DataVaultException("Vault deleted", 3);
        }
    }

    /** configurations are stored with type 1 */
    private void setConfigLong(String dbKey, long value) throws DataVaultException {
    	// Both name and value are encrypted: with the retry key for RetryCount and RetryLimit, and
    	// with the DB-key and value keys for all other names. Values are stored as decimal text,
    	// so 300 becomes the three bytes "300" before encryption; the write is an update, followed
    	// by an insert when no row matched.
    	boolean isRetry = isRetryConfig(dbKey);
    	synchronized (lockObject) {
	    	SecretKey secretKeyForDBKey = isRetry ? retryEncryptionKey : dbKeyEncryptionKey;
	    	dbKey = byteArrayToHashKey(encryptDBKey(encodeString(dbKey), secretKeyForDBKey));
	    	
	    	checkContext();
	    	ContentValues cv=new ContentValues();
	    	SecretKey secretKeyForValue = isRetry ? retryEncryptionKey : valueEncryptionKey;
	    	try {
	            cv.put("item_value",encrypt(Long.toString(value).getBytes("UTF-8"),secretKeyForValue));
			} catch(UnsupportedEncodingException x) {
				throw new DataVaultException("Error during setting value.", 2, x);
			}
	    	
	    	if (0 == s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }))
		    {
		    	cv.put("vault_id", dataVaultID);
		    	cv.put("item_key", dbKey);
		    	cv.put("is_config",1);
		        s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
		    }
    	}
    }
   
    private boolean isRetryConfig(String configName) {
    	return (configName.equals("RetryCount") || configName.equals("RetryLimit"));
    }
    
    /** configurations are stored with type 1 */
    private long getConfigLong(String dbKey, long defaultValue, boolean checkUnlocked) throws DataVaultException {
    	// Returns defaultValue when no row exists or its decrypted value is null. Passing false
    	// for checkUnlocked lets isLocked, the timeout checks and unlock itself read configuration
    	// without recursing into isLocked.
    	checkDeleted();

    	boolean isRetry = isRetryConfig(dbKey);
    	synchronized (lockObject) {
    		if (checkUnlocked) {
    			checkUnlocked();
			}
	    	long result = defaultValue;
	    	SecretKey secretKeyForDBKey = isRetry ? retryEncryptionKey : dbKeyEncryptionKey;
	    	dbKey = byteArrayToHashKey(encryptDBKey(encodeString(dbKey), secretKeyForDBKey));
	    	
	    	checkContext();
	    	Cursor oCurs = null;
	    	try {
	    		oCurs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }, null);
	    		if (oCurs.moveToFirst()) {
					byte[] abCrypt = oCurs.getBlob(0);
					SecretKey secretKeyForValue = isRetry ? retryEncryptionKey : valueEncryptionKey;
			    	byte[] abVal = decrypt(abCrypt, secretKeyForValue);
					if (abVal != null) {
						try {
							result = Long.parseLong(new String(abVal, "UTF-8"));
						} catch(UnsupportedEncodingException x) {
							throw new DataVaultException("Error during config data conversion.", 2, x);
						}
			    	}
				}
			} finally {
				if (oCurs != null) {
					oCurs.close();
				}
			}

			return result;
		}
    }
    
    /** configurations are stored with type 1 */
    private void setConfigBool(String dbKey, boolean value) throws DataVaultException {
    	// true is stored as 1 and false as 0.
    	long lValue=0;
    	if (value)
    		lValue=1;
    	setConfigLong(dbKey, lValue);
    }

    /** configurations are stored with type 1 */
    private boolean getConfigBool(String dbKey, boolean defaultValue, boolean checkUnlocked) throws DataVaultException {
    	long lDefault=0;
    	if (defaultValue)
    		lDefault=1;
    	long lValue = getConfigLong(dbKey, lDefault, checkUnlocked);
    	// Any nonzero stored value reads as true.
    	boolean bRet=true;
    	if (lValue==0)
    		bRet=false;
    	return bRet;
    }

    /** configurations are stored with type 1 */
    private void setConfigBlob(String dbKey, byte[] value) throws DataVaultException {
    	// Writes the given bytes unencrypted under the item key exactly as given. Callers pass
    	// either an already encrypted key and value or the plain marker row.
    	synchronized (lockObject) {
	    	checkContext();
	    	ContentValues cv=new ContentValues();
	    	cv.put("item_value",value);
		    if (0 == s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }))
		    {
		    	cv.put("vault_id", dataVaultID);
		    	cv.put("item_key", dbKey);
		    	cv.put("is_config",1);
		        s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
		    }    		
    	}
    }
   
    /** configurations are stored with type 1 */
    private byte[] getConfigBlob(String dbKey) throws DataVaultException {
    	
    	// Returns the raw stored bytes without decrypting, or null when no configuration row has
    	// this exact item key.
    	synchronized (lockObject) {
	    	checkContext();
	    	
	    	Cursor oCurs = null;
	    	try {
	    		oCurs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }, null);
	    		if (oCurs.moveToFirst()) {
	    			return oCurs.getBlob(0);
				}
	    	} finally {
				if (oCurs != null) {
					oCurs.close();
				}
			}

			return null;
		}
    }

    
    /**
     * LockTimeout is in seconds and LastUnlockTime in milliseconds. Example: a timeout of 300
     * allows 300000 ms, so an unlock at t checked at t + 300001 ms locks. A LastUnlockTime in the
     * future, as after the clock is set back, also locks; the reads skip the unlock check because
     * this runs inside isLocked.
     */
    private boolean hasTimeoutElapsed() throws DataVaultException {
    	int lockTimeout = (int)getConfigLong("LockTimeout", 0, false);
	    if (lockTimeout > 0) {
	        long now = new Date().getTime();
	        long lastUnlock = getConfigLong("LastUnlockTime", 0, false);
	        if (lastUnlock > now) {
	        	lock();
	        	return true;
	        } else if (now - lastUnlock > 1000L * lockTimeout) {
	        	lock();
	            return true;
	        }
	    }
	    return false;
    }

    /**
     * isLocked may itself lock the vault on timeout, or throw code 8 when the credentials have
     * changed.
     */
    private void checkUnlocked() throws DataVaultException {
        if (isLocked()) {
            throw new DataVaultException("Vault is locked", 8);
        }
    }

    private void checkPasswordExpiration() throws DataVaultException {
        // Code 57; hasPasswordExpired counts the period in days.
        if (hasPasswordExpired()) {
            throw new DataVaultException("Password has expired.", 57);
        }
        
    }

    /**
     * With default passwords disallowed, a null or empty password fails with code 50. A non-empty
     * password is always checked, while an empty one is accepted when default passwords are
     * allowed. The first failing rule decides the code: 51 length, 52 digit, 53 upper, 54 lower,
     * 55 special, 56 unique characters.
     */
    private void checkPasswordCompatibility(char[] password, boolean checkUnlocked)
            throws DataVaultException {
        DVPasswordPolicy passwordPolicy = internalGetPasswordPolicy(checkUnlocked);
        if (!passwordPolicy.getIsDefaultPasswordAllowed() && (password == null || password.length == 0)) {
            throw new DataVaultException("Password Violates set password policy",
                    50);
        } else if (!passwordPolicy.getIsDefaultPasswordAllowed() || password != null && password.length != 0) {
            int iLength = password.length;
            boolean hasDigits = false, hasUpper = false, hasLower = false, hasSpecial = false;
            int uniqueCharCount = 0;
            for (int i = 0; i < password.length; i++) {
                char c = password[i];
                // Only ASCII digits and letters count as such; every other character, including
                // spaces and non-ASCII letters, counts as special.
                if (c >= '0' && c <= '9') {
                    hasDigits = true;
                } else if (c >= 'A' && c <= 'Z') {
                    hasUpper = true;
                } else if (c >= 'a' && c <= 'z') {
                    hasLower = true;
                } else
                	hasSpecial = true;
                
                // A character counts as unique only at its first occurrence. Example: "aAb1a" has
                // length 5 and 4 unique characters, since the second 'a' repeats the first.
                boolean unique = true;
                for (int k = 0; k < i; k++) {
                    if (password[k] == password[i]) {
                        unique = false;
                        break;
                    }
                }
                if (unique) uniqueCharCount++;
            }
            
            // A minimum of 0 disables the length rule, and likewise the unique-character rule
            // below.
            if (passwordPolicy.getMinLength() > 0 && iLength < passwordPolicy.getMinLength()) {
                throw new DataVaultException("Password Violates set password policy", 51);
            } else if (passwordPolicy.getHasDigits() && !hasDigits) {
                throw new DataVaultException("Password Violates set password policy", 52);
            } else if (passwordPolicy.getHasUpper() && !hasUpper) {
                throw new DataVaultException("Password Violates set password policy", 53);
            } else if (passwordPolicy.getHasLower() && !hasLower) {
                throw new DataVaultException("Password Violates set password policy", 54);
            } else if (passwordPolicy.getHasSpecial() && !hasSpecial) {
                throw new DataVaultException("Password Violates set password policy", 55);
            } else if (passwordPolicy.getMinUniqueChars() > 0 && uniqueCharCount < passwordPolicy.getMinUniqueChars()) {
                throw new DataVaultException("Password Violates set password policy", 56);
            }
        }
    }
    
    private static void checkContext() throws DataVaultException {
    	if (context == null) {
    		// Code 4 when init has never been called.
    		throw new DataVaultException("Context not initialized", 4);
    	}
    }
    
    /**
     * Validates the ID and checks it against the current store: getVault needs the vault present
     * (code 3) and createVault needs it absent (code 1). For an ID held by the old store, opening
     * wraps that store; otherwise it loads the IV and the retry key.
     */
    private SharedDataVault(String dataVaultID, boolean create, char[] password) throws DataVaultException {
        if (dataVaultID == null || dataVaultID.length() == 0) {
        	throw new DataVaultException("Invalid parameter",
                    4);
        }
        
        this.dataVaultID=dataVaultID;

		synchronized (lockObject) {
	    	checkContext();
	    	 
	        this.dataVaultID = dataVaultID;
	        boolean vaultExists = vaultExists(dataVaultID);
	        if (!create && !vaultExists) {
	            // does not exist
	            throw new DataVaultException("Vault does not exist", 3);
	        }
	        
	        if (create && vaultExists) {
	        	throw new DataVaultException("Vault already exists", 1);
	        }
	
			if (!create) {
				if (vaultExistsInLegacy(dataVaultID)) {
					legacyVault = new SharedDataVaultLegacy(dataVaultID);
				} else {
					loadDataVault();
				}
			} else {
				createDataVault(password);
			}
		}
    }

	/**
	 * Loads the IV and derives the retry key, both needed while locked. If RetryLimit is not found
	 * under the 1000-iteration retry key, the counters are read with the 10000-iteration key and
	 * written again under the new one; values not found there read as 0.
	 */
	private void loadDataVault() {
		this.ivKey=loadIVKey(dataVaultID);
		
		byte[] saltKey = loadSalt(dataVaultID, true);

		retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT);
		
		if (!isRetryLimitKey()) {
			// little trick here because the retry keys are not available yet and if legacy retry limit and retry count are in the DB
			// getting them would crash
			SecretKey newRetryKey = retryEncryptionKey;
			retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT_LEGACY);

			int rLimit = getRetryLimit();
			int rCount = getRetryCount();

			// Restored before the writes, so the counters land under the 1000-iteration key.
			retryEncryptionKey = newRetryKey;

			setConfigLong("RetryCount",rCount);
			setConfigLong("RetryLimit",rLimit);
		}
	}

    /**
     * Writes a fresh 32-byte saltK and saltV and a 16-byte IV, derives all three keys, then writes
     * the initial configuration. VersionNumber must be stored, because isValidDBKeyEncryptionKey
     * recognises a correct password by finding that row.
     */
    private void createDataVault(char[] password) {
		// Generate random data for salts. Separate salts are needed for generating
		// different keys for encrypting values and keys in the DB.
		byte[] saltKey = new byte[32]; // 32 * 8 = 256 bits
		SecureRandom random = new SecureRandom();
		random.nextBytes(saltKey);
		saveSalt(saltKey, dataVaultID, true);

		byte[] saltValue = new byte[32]; // 32 * 8 = 256 bits
		random = new SecureRandom();
		random.nextBytes(saltValue);
		saveSalt(saltValue, dataVaultID, false);
		
		// Generate IV for algorithm
		this.ivKey = new byte[16];
		random = new SecureRandom();
		random.nextBytes(this.ivKey);
		saveIVKey(this.ivKey, dataVaultID);

		// The separate key for the retry count must be created for all passwords even in case of the default password
		retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT);

		// Derive the key for encrypting/decrypting values.
		valueEncryptionKey = deriveEncryptionKey(password, saltValue, ITCOUNT);

		// Create key for encrypting/decrypting DB keys
		dbKeyEncryptionKey = deriveEncryptionKey(password, saltKey, ITCOUNT);

		defaultPasscodeUsed = (password == null); 

		// set version number.
		setConfigLong("VersionNumber", 2);

		// set the default retry limit.
		setConfigLong("RetryLimit", 0);
		// The marker row tells later unlocks to skip the 10000-iteration fallback.
		try {
			setConfigBlob(new String("KeyAKiraly"), new String("ocsibacsi").getBytes("UTF-8"));
		} catch(UnsupportedEncodingException x) {
			throw new DataVaultException("Error during setting key generation value.", 2, x);
		}
		// Reset the "last password change" and "last unlock" times.
		setLastPasswordResetTime();
		setLastUnlockTime();
		// The caller's password array is zeroed here, so a caller that needs the password again
		// must pass a copy.
		cleanPassword(password);
	}
    
    /**
     * Runs PBKDF2-HMAC-SHA1 to produce 256 bits and wraps them as an AES key. A null or empty
     * password is replaced by the salt bytes cast one by one to chars, so each vault's default key
     * still depends on its own random salt. clearPassword wipes the spec's copy of the password.
     */
    private static SecretKeySpec deriveEncryptionKey(char[] password, byte[] saltBytes, int iterationCount) throws DataVaultException {
		SecretKey secretKey;

		if (saltBytes == null) {
			throw new IllegalArgumentException("Salt must not be null.");
		}

		int dkLen = 256;
		try {
			if (password == null || password.length == 0) {
				password = new char[saltBytes.length];
	            //Convert byte array into char array 
				for (int i = 0; i < saltBytes.length; i++) {
					password[i] = (char) saltBytes[i];
				}
			}
			PBEKeySpec keySpec = new PBEKeySpec(password, saltBytes, iterationCount, dkLen);
			secretKey = secretKeyFactory.generateSecret(keySpec);
			keySpec.clearPassword();
		} catch (InvalidKeySpecException x) {
			throw new DataVaultException("Key could not be generated", 0, x);
		}

		return new SecretKeySpec(secretKey.getEncoded(), "AES");
	}
    
	/**
	 * Salts are stored as configuration rows under the plain item keys saltK and saltV,
	 * unencrypted, because they are needed before any key exists. Returns null when the row is
	 * absent.
	 */
	private static byte[] loadSalt(String vaultID, boolean isSaltKey) {
		if (vaultID ==null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
    	String dbKeyName = isSaltKey ? "saltK" : "saltV";
    	
    	synchronized (lockObject) {
	    	checkContext();
		
	    	Cursor curs = null;
	    	try {
		    	curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_value"}, "vault_id = ? and item_key = ? and is_config = 1", new String[]{vaultID,dbKeyName}, null);
		    	boolean exist = curs.moveToFirst();
				
				if (!exist) {
					return null;
				}

				return curs.getBlob(curs.getColumnIndex("item_value"));
	    	} finally {
				if (curs != null) {
					curs.close();
				}
			}
		}
	}
    
    /**
     * Writes with an update first, then an insert only when no row matched, so each salt name
     * keeps a single row per vault.
     */
    private void saveSalt(byte[] saltBytes, String vaultID, boolean isSaltKey) {
    	String dbKeyName = isSaltKey ? "saltK" : "saltV";
    	
    	synchronized (lockObject) {
	    	checkContext();
	
	    	ContentValues cv=new ContentValues();
	    	cv.put("item_value",saltBytes);
	
	    	if (0 == s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, dbKeyName }))
		    {
		    	cv.put("vault_id", vaultID);
		    	cv.put("item_key", dbKeyName);
		    	cv.put("is_config",1);
		        s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
		    }    	
    	}
    }

	/**
	 * Same lookup as loadSalt, for the plain ivKey row; returns null when it is missing.
	 */
	private static byte[] loadIVKey(String vaultID) {
		if (vaultID==null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
		synchronized (lockObject) {
	    	checkContext();

	    	Cursor curs = null;
	    	try {
	    		curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] {"item_value"}, "vault_id = ? and item_key = ? and is_config = 1", new String[]{vaultID,"ivKey"}, null);
	    		boolean exist = curs.moveToFirst();

				if (!exist) {
					return null;
				}

				return curs.getBlob(curs.getColumnIndex("item_value"));
	    	} finally {
				if (curs != null) {
					curs.close();
				}
			}
		}
	}
	
    
    /**
     * Same write pattern as saveSalt, for the plain ivKey row.
     */
    private void saveIVKey(byte[] ivKey, String vaultID) {
    	synchronized (lockObject) {
	    	checkContext();
	    	
	    	ContentValues cv=new ContentValues();
	    	cv.put("item_value",ivKey);
	
	    	if (0 == s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, "ivKey" }))
		    {
		    	cv.put("vault_id", vaultID);
		    	cv.put("item_key", "ivKey");
		    	cv.put("is_config",1);
		        s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
		    }
    	}    	
	}
    
    /**
     * Output is a fresh random 16-byte IV followed by the AES-CBC encryption of the plain bytes
     * with their calculateSHA256 text appended. Example: 10 plain bytes plus a 64-byte digest give
     * 74, padded to 80, so the result is 96 bytes. A null key throws code 8, a null plain text
     * returns null, and any other failure is code 7.
     */
    private byte[] encrypt(byte[] plainText, SecretKey encryptionKey) throws DataVaultException {
        if (encryptionKey == null) {
            throw new DataVaultException("Vault is locked", 8);
        }
        if (plainText == null) {
            return null;
        }
        try {			
			byte[] initializationVector = new byte[16];
			SecureRandom random = new SecureRandom();
			random.nextBytes(initializationVector);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);
			byte[] digest = calculateSHA256(plainText).getBytes("UTF-8");
			byte[] input = new byte[plainText.length + digest.length];
			System.arraycopy(plainText, 0, input, 0, plainText.length);
			System.arraycopy(digest, 0, input, plainText.length, digest.length);
			
			byte[] encrypted;
			synchronized (aesCBCCipher) {
				aesCBCCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParameterSpec);
				encrypted = aesCBCCipher.doFinal(input);
			}
			byte[] result = new byte[initializationVector.length + encrypted.length];
			System.arraycopy(initializationVector, 0, result, 0, 16);
			System.arraycopy(encrypted, 0, result, 16, encrypted.length);
			
			return result;
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
    }    
    
    /**
     * Uses the vault's fixed IV, so encryption is deterministic: the same name under the same key
     * always produces the same bytes, which is what lets rows be found by name. Without a loaded
     * ivKey the spec cannot be built and the call fails with code 7.
     */
    private byte[] encryptDBKey(byte[] plainText, SecretKey encryptionKey) throws DataVaultException {
        if (encryptionKey == null) {
            throw new DataVaultException("Vault is locked", 8);
        }
        if (plainText == null) {
            return null;
        }
        try {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivKey);
			synchronized (aesCBCCipher) {
				aesCBCCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParameterSpec);
				
				return aesCBCCipher.doFinal(plainText);
			}
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
    }
    
    /**
     * A key is accepted when the VersionNumber configuration row exists under the name it encrypts
     * to; a wrong password encrypts the name differently and finds nothing. The stored value is
     * not decrypted.
     */
    private boolean isValidDBKeyEncryptionKey(SecretKey dbKeyEncryptionKey)
        throws DataVaultException {
    	synchronized (lockObject) {
	        String dbKey = byteArrayToHashKey(
	                encryptDBKey(encodeString("VersionNumber"), dbKeyEncryptionKey));
	        Cursor curs = null;
    		
        	try {
        		
    			curs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }, null);
    			if (!curs.moveToFirst()){
    				return false;
    			}
    			return true;
            } finally {
				if (curs != null) {
					curs.close();
				}
			}
        }
    }
    
    /**
     * PasswordTimeout is in days. Example: 30 days is 30*24*60*60*1000 = 2,592,000,000 ms, beyond
     * the int range, so the product is computed as long. A reset time in the future locks the
     * vault and counts as expired.
     */
    private boolean hasPasswordExpired() throws DataVaultException {
    	int lockTimeout = (int)getConfigLong("PasswordTimeout", 0, false);
	    if (lockTimeout > 0) {
	        long now = new Date().getTime();
	        long lastUnlock = getConfigLong("LastPasswordResetTime", 0, false);
	        if (lastUnlock > now) {
	        	lock();
	        	return true;
	        } else {
	        	int secondToMillseconds=1000,minuteToSeconds=60,hourToMinutes=60,dayToHours=24;
	        	if (now - lastUnlock > ( (long) lockTimeout * dayToHours * hourToMinutes *  minuteToSeconds * secondToMillseconds)) {
	            	return true;
	            }	        	
	        }
	    }
	    return false;
    }
    
    /**
     * Reverses encrypt: the first 16 bytes are the IV, and the last 64 decrypted bytes must equal
     * the calculateSHA256 text of the rest, or the record is rejected as corrupt. Every failure,
     * including a null key or input shorter than 16 bytes, is rethrown as code 6.
     */
    private byte[] decrypt(byte[] cipherText, SecretKey encryptionKey) throws DataVaultException {
        try {
            if (encryptionKey == null) {
                throw new DataVaultException("Vault is locked", 8);
            }
            if (cipherText == null) {
                return null;
            }
            byte[] initializationVector = new byte[16];
            byte[] encryptedBytes = new byte[cipherText.length - 16];
            System.arraycopy(cipherText, 0, initializationVector, 0, 16);
            System.arraycopy(cipherText, 16, encryptedBytes, 0, encryptedBytes.length);

			IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);
			byte[] decrypted;
			synchronized (aesCBCCipher) {
				aesCBCCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ivParameterSpec);
				decrypted = aesCBCCipher.doFinal(encryptedBytes);
			}
			if (decrypted.length < 64) {
				throw new DataVaultException("No hash code in data record!", 0);
			}
			byte[] hash = new byte[64];
			byte[] data = null;
			System.arraycopy(decrypted, decrypted.length - 64, hash, 0, hash.length);
			data = new byte[decrypted.length - 64];
			System.arraycopy(decrypted, 0, data, 0, data.length);
			
			String hashCalc = calculateSHA256(data);
			String hashRead = new String(hash, "UTF-8");

			if (!hashCalc.equals(hashRead)) {
				throw new DataVaultException("Corrupt data record!", 0);
			}

			return data;
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), 6, e);
        }
    }
    
    /**
     * Inverse of encryptDBKey using the same fixed IV; every failure is rethrown as code 6.
     */
    private byte[] decryptDBKey(byte[] cipherText, SecretKey encryptionKey) throws DataVaultException {
        try {
            if (encryptionKey == null) {
                throw new DataVaultException("Vault is locked", 8);
            }
            if (cipherText == null) {
                return null;
            }
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivKey);
			synchronized (aesCBCCipher) {
				aesCBCCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ivParameterSpec);
				return aesCBCCipher.doFinal(cipherText);
			}
        } catch (Exception e) {
        	throw new DataVaultException(e.getMessage(), 6, e);
        }
    }
    
    /**
     * True when a RetryLimit row exists under the current retryEncryptionKey; loadDataVault uses
     * it to tell whether the counters still sit under the 10000-iteration key.
     */
    private boolean isRetryLimitKey() {
    	checkDeleted();
    	boolean retVal = false;    
    	
    	synchronized (lockObject) {
	    	String dbKey = byteArrayToHashKey(encryptDBKey(encodeString("RetryLimit"), retryEncryptionKey));
	    	checkContext();
	    	Cursor oCurs = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey }, null);
	    	try {
				if (oCurs.moveToFirst()) {
					retVal = true;
				} 
			} finally {
				oCurs.close();
			}

	    	return retVal;
		}
    }
    
	@Override
	public byte[] encrypt(byte[] plainBytes) {
		// Uses the vault's external key in the same IV-plus-digest format. The first call needs an
		// unlocked vault, because that is when the key is fetched or created.
		SecretKey extEncKey = getExtEncryptionKey();
		
		return encrypt(plainBytes, extEncKey);
	}

	@Override
	public byte[] decrypt(byte[] cipherBytes) {
		SecretKey extEncKey = getExtEncryptionKey();
		
		return decrypt(cipherBytes, extEncKey);
	} 
	
    /**
     * Loads the key from the EXTERNALKEY value, or generates one and stores it as a binary value
     * when none exists, then caches it in the field. As an ordinary value it is re-encrypted with
     * the others on a password change, so the key itself stays the same.
     */
    private SecretKey getExtEncryptionKey() {
		synchronized (lockObject) {
			if (extEncryptionKey == null) {
				byte[] extKey = getValue(DBKEY_EXTERNALKEY);

				if (extKey == null) {
					extEncryptionKey = generateExtEncryptionKey();

					setValue(DBKEY_EXTERNALKEY, extEncryptionKey.getEncoded());
				} else {
					extEncryptionKey = new SecretKeySpec(extKey, 0, extKey.length, "AES");
				}
			}
		}

		return extEncryptionKey;

	}
    
	/**
	 * Derives an AES key from 32 random bytes read as UTF-8 text and a separate random 32-byte
	 * salt. Returns null if UTF-8 is unsupported.
	 */
	private SecretKeySpec generateExtEncryptionKey() {
		SecretKeySpec retVal = null;

		byte[] salt = new byte[32];// 32*8 =256bits
		SecureRandom randomSalt = new SecureRandom();
		randomSalt.nextBytes(salt);

		byte[] password = new byte[32];// 32*8 =256bits
		SecureRandom randomPasswprd = new SecureRandom();
		randomPasswprd.nextBytes(password);

		try {
			retVal = deriveEncryptionKey(new String(password, "UTF-8").toCharArray(), salt, ITCOUNT);
		} catch (UnsupportedEncodingException exc) {
			Log.e("SharedDataVault", exc.getMessage(), exc);
		}

		return retVal;
	}
	
	@Override
	public void encrypt(final InputStream unencryptedStream, final OutputStream encryptedStream,
			final EncrypDecryptListener listener) throws DataVaultException {
		// Checks the streams and fetches the key on the calling thread, then encrypts on a new
		// thread and returns at once; the outcome reaches the listener from that thread. The
		// output is a sequence of records, each a 4-byte big-endian length followed by one
		// encrypted chunk of at most 32 KB of input.
		if (unencryptedStream == null)
			throw new DataVaultException("invalid unencryptedStream", 4);

		if (encryptedStream == null)
			throw new DataVaultException("invalid encryptedStream", 4);

		final SecretKey extEncKey = getExtEncryptionKey();

		Thread t = new Thread(new Runnable() {

			public void run() {
				byte[] buffer = new byte[32 * 1024];
				try {

					int currentChunkLength = unencryptedStream.read(buffer);
					byte[] encryptedChunk;
					DataOutputStream dataOut = new DataOutputStream(encryptedStream);

					// A read of 0 bytes ends the loop, just as end of stream does. Example: a full
					// 32768-byte chunk plus its 64-byte digest is 32832 bytes, padding adds a full
					// 16-byte block, and the IV brings the record to 32864 bytes.
					while (currentChunkLength > 0) {
						// A short read is copied to its exact length, so no stale buffer bytes are
						// encrypted.
						if (currentChunkLength < 32 * 1024) {
							encryptedChunk = encrypt(Arrays
									.copyOf(buffer, currentChunkLength), extEncKey);

						} else {
							encryptedChunk = encrypt(buffer, extEncKey);
						}
						// each encrypted chunk is prefixed with its length
						int length = encryptedChunk.length;
						dataOut.writeInt(length);
						encryptedStream.write(encryptedChunk);
						
						currentChunkLength = unencryptedStream.read(buffer);
					}

					// The streams are not closed here; the listener receives both of them.
					listener.onSucces(unencryptedStream, encryptedStream);
				} catch (IOException exc) {
					DataVaultException exception = new DataVaultException("Error during reading stream to encrypt",
							6, exc);
					listener.onFailure(unencryptedStream, encryptedStream, exception);
				} catch (DataVaultException exc) {
					listener.onFailure(unencryptedStream, encryptedStream, exc);
				}

			}
		});

		t.start();
	}
	
	@Override
	public void decrypt(final InputStream encryptedStream, final OutputStream unencryptedStream,
			final EncrypDecryptListener listener) throws DataVaultException {
		// Reads records written by the stream encrypt method: a 4-byte length, then exactly that
		// many bytes, each decrypted and written out. End of stream at a length boundary ends
		// normally; end of stream inside a record fails in readFully as an IOException, reported
		// with code 6.
		if (unencryptedStream == null)
			throw new DataVaultException("invalid unencryptedStream", 4);

		if (encryptedStream == null)
			throw new DataVaultException("invalid encryptedStream", 4);

		final SecretKey extEncKey = getExtEncryptionKey();

		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					DataInputStream dataIn = new DataInputStream(encryptedStream);

					// the blocks decrypted and written one by one
					while (true) {
						// get the length for the next decryption
						int length;
						try {
							length = dataIn.readInt();
						} catch (EOFException eof) {
							break;
						}
						byte[] buffer = new byte[length];
						dataIn.readFully(buffer);
						
						// A wrong key or an altered record throws code 6 from decrypt, which stops
						// the loop and goes to onFailure; chunks already written stay in the
						// output.
						byte[] decryptedChunk = decrypt(buffer, extEncKey);
						unencryptedStream.write(decryptedChunk);
					}

					listener.onSucces(encryptedStream, unencryptedStream);
				} catch (IOException exc) {
					DataVaultException exception = new DataVaultException("Error during reading stream to decrypt",
							6, exc);
					listener.onFailure(encryptedStream, unencryptedStream, exception);
				} catch (DataVaultException exc) {
					listener.onFailure(encryptedStream, unencryptedStream, exc);
				}

			}
		});

		t.start();
	}
	
}
