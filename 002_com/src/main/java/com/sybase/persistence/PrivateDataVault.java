/*
 * Keeps named secrets for an Android app in the SQLite table DATA_VAULT_2, with every row tagged
 * by vault id, and guards them with a password. Two AES keys are derived from the password with
 * PBKDF2 and two per-vault salts. One key encrypts item names with a fixed per-vault IV, so a name
 * always encrypts to the same stored key and can be matched in SQL. The other key encrypts values
 * with a random IV and an appended SHA-256 digest that is checked on read. Config rows (is_config
 * = 1) hold timeouts, policy flags and a version marker; the retry counters use a third key
 * derived from the vault id, so they stay readable while the vault is locked. A vault that exists
 * only in the older DATA_VAULT table is wrapped in a legacy object and copied into the new table
 * on its first unlock; init must run first because every database call needs the static context.
 */
package com.sybase.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
 * Instances come only from createVault and getVault, and each one holds its keys in memory.
 * Locking drops the password-derived keys, and most operations take the one static lock shared by
 * all instances.
 */
public class PrivateDataVault extends DataVault {

    /**
     * Item name of a regular binary value, not a config row, that holds the random key used by the
     * public encrypt and decrypt methods. Because it is an ordinary value, it is encrypted with
     * the value key and is re-encrypted along with the other data when the password changes.
     */
    private static final String DBKEY_EXTERNALKEY = "EXTERNALKEY";

    /**
     * These three sets are read only by migrateData. A legacy config record whose name is in none
     * of them is logged and dropped instead of being copied into the new table.
     */
    private static final Set<String> LONG_CONF_KEYS = new HashSet<String>();
    private static final Set<String> BOOLEAN_CONF_KEYS = new HashSet<String>();
    private static final Set<String> RETRY_CONF_KEYS = new HashSet<String>();

    static {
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

        // These two names are stored under retryEncryptionKey rather than the password-derived
        // keys, as isRetryConfig decides.
        RETRY_CONF_KEYS.add("RetryLimit");
        RETRY_CONF_KEYS.add("RetryCount");
    }
    /**
     * The iteration count which is used to derive the encryption keys from passwords. This value
     * determines both the time necessary for key derivation and the cost of bruteforce attacks
     * against stolen keychain files.
     */
    private final static int ITCOUNT = 1000;

    /**
     * The legacy iteration count.
     * This is used for data migration purposes only!
     */
    private final static int ITCOUNT_LEGACY = 10000;

    /**
     * Newly created SecretKeyFactory with PBKDF2WithHmacSHA1 algorithm.
     */
    private static final SecretKeyFactory secretKeyFactory;
    static {
        try {
            // One factory serves every key derivation. If the platform lacks the algorithm,
            // loading the class fails with ExceptionInInitializerError instead of failing later at
            // the first derivation.
            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Newly created AES cipher with CBC mode and PKCS5Padding.
     */
    private static final Cipher aesCBCCipher;
    static {
        try {
            // A single Cipher instance is shared by all vaults and threads. Every use therefore
            // synchronizes on the cipher object, because init and doFinal on a shared Cipher would
            // interleave state between calls.
            aesCBCCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
        catch (Exception x) {
            throw new ExceptionInInitializerError(x);
        }
    }

    /**
     * Must be called at application startup. Initializez the persistence layer for use.
     */
    static public void init(Context oContext) throws DataVaultException {
        // A null context is rejected with code 4. The context is stored under the shared lock
        // because every static database helper reads it through checkContext. The legacy class is
        // initialized too, so old-format vaults can be read and migrated.
        if (oContext == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject) {
            context = oContext;
        }
        PrivateDataVaultLegacy.init(oContext);
    }

    /**
     * Create a new data vault object.
     *
     * @throws DataVaultException when vault exists or unexpected error.
     *
     * @param password Password to unlock the newly created data vault. Pass
     * null or empty string to use default password. Use {@link #modifyPassword(char[], char[])}
     * to change the password later on.
     * @param salt Ignored.
     * @param dataVaultID Vault ID.
     */
    @Deprecated
    static public PrivateDataVault createVault(String dataVaultID, String password, String salt)
            throws DataVaultException {
        // The salt argument is ignored. A null password stays null, which makes
        // deriveEncryptionKey use the default-password derivation from the salt.
        char[] pwdChars = null;
        if( password != null ) pwdChars = password.toCharArray();
        return createVault(dataVaultID, pwdChars);
    }

    static public PrivateDataVault createVault(String dataVaultID, char[] password)
            throws DataVaultException {
        // The constructor receives create = true, so it throws code 1 if a vault with this id
        // already exists in either table, and otherwise writes a fresh, unlocked vault.
        return new PrivateDataVault(dataVaultID, true, password);
    }

    /**
     * Gets the data vault from the keychain. Data vault needs to exist.
     *
     * @throws DataVaultException when vault does not exist or unexpected error.
     *
     * @param dataVaultID Vault ID.
     */
    static public PrivateDataVault getVault(String dataVaultID)
            throws DataVaultException {
        // With create = false, the constructor throws code 3 when the id exists in neither table.
        // It wraps a vault found only in DATA_VAULT as legacy, and otherwise loads the IV and
        // retry key without unlocking.
        return new PrivateDataVault(dataVaultID, false, null);
    }

    /**
     * Deletes an existing data vault from the keychain.
     *
     * @throws DataVaultException when unexpected error.
     *
     * @param vaultId Vault ID.
     */
    static public void deleteVault(String vaultId) throws DataVaultException {
        if (vaultId == null)
            throw new DataVaultException("Invalid parameter", 4);

        // The old table may be absent on installs that never had it, so it is probed in
        // sqlite_master first; querying a missing table would raise an SQLite error.
        if (isTable("DATA_VAULT"))
            PrivateDataVaultLegacy.deleteVault(vaultId);

        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            // A single delete removes data rows, config rows, salts and the IV for this id. Any
            // instance still holding the id then fails checkDeleted with code 3 on its next call.
            db.getDb().delete("DATA_VAULT_2", "vault_id = ?", new String[]{vaultId});

            // The preferences file holds one policy for the whole app, so deleting any vault wipes
            // it.
            clearPasswordPolicyPrefs();
        }
    }

    /**
     * Determines if a data vault exists in the keychain or not.
     *
     * @throws DataVaultException when unexpected error.
     *
     * @param vaultId Vault ID.
     * @return true if vault exists.
     */
    static public boolean vaultExists(String vaultId) throws DataVaultException {
        // The new table is checked first. The old table is queried only if it exists, for the same
        // reason as in deleteVault.
        boolean isThere = vaultExists(vaultId, "DATA_VAULT_2");
        if (!isThere && isTable("DATA_VAULT"))
            isThere = vaultExists(vaultId, "DATA_VAULT");
        return isThere;
    }

    static private boolean vaultExists(String vaultId, String table) throws DataVaultException {
        if (vaultId == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            Cursor curs =
                    db.getDb().query(table, new String[]{"vault_id"}, "vault_id = ? ", new String[]{vaultId}, null, null,
                    null);
            try {
                // moveToFirst is true exactly when at least one row has this id; the id is bound
                // as an argument, not spliced into the SQL.
                return curs.moveToFirst();
            }
            finally {
                curs.close();
            }
        }
    }

    static private boolean isTable(String table) {
        PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
        // This queries the SQLite catalog for a table of the given name; a row comes back only if
        // the table exists.
        Cursor curs = db.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { table });
        return curs.moveToFirst();
    }

    static public boolean isContentProviderInstalled(Context context) {
        synchronized (lockObject) {
            try {
                // Only whether the package lookup succeeds matters; the returned package info is
                // discarded, and a missing package shows up as NameNotFoundException.
                context.getPackageManager().getPackageInfo("com.sybase.dataprovider", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Unlocks the vault.
     * Resets the retry count on success.
     *
     * @throws DataVaultException when credentials do not match, the number of retries is
     *                            exhausted or unexpected error.
     *
     * @param password The retries count will be incremented if password is incorrect.
     *                 Pass null or empty string to use default password.
     */
    @Override
    @Deprecated
    public void unlock(String password, String salt) throws DataVaultException {
        synchronized (lockObject) {
            // For a legacy vault, the old object checks the credentials first and throws if they
            // are wrong. migrateData then rebuilds the vault in the new table under the same
            // password before the normal unlock below runs.
            if( legacyVault != null ) {
                char[] pwdArr = null;
                if( password != null ) pwdArr = password.toCharArray();
                char[] saltArr = null;
                if( salt != null ) saltArr = salt.toCharArray();
                legacyVault.unlock(pwdArr, saltArr, true);
                //Get the data records, then create a new vault
                //with the same vault id and push the data into
                //the new vault.
                if( password != null )
                    migrateData(password.toCharArray());
                else
                    migrateData(null);
            }
            // This runs for both legacy and new vaults, because it is not in an else branch. After
            // a migration it derives the keys again, validates them, resets the retry count, and
            // checks expiration and policy (hardUnlock = true).
            if( password != null )
                internalUnlock(password.toCharArray(), true);
            else
                internalUnlock(null, true);
        }
    }

    @Override
    public void unlock(char[] password) throws DataVaultException {
        synchronized (lockObject) {
            // Unlike the deprecated overload, there is no internalUnlock after migration.
            // createDataVault, called by migrateData, already leaves the new vault's keys in
            // memory, so the vault is unlocked.
            if( legacyVault != null ) {
                if( password != null ) legacyVault.unlock(password, null, true);
                else legacyVault.unlock(null, null, true);
                migrateData(password);
            }
            else
                internalUnlock(password, true);
        }
    }

    @SuppressWarnings("deprecation")
    private void migrateData(char[] password) {
        PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
        SQLiteDatabase db = oDb.getDb();
        db.beginTransaction();
        try {
            // The records are read before the legacy rows are deleted, because deleting them
            // destroys the only copy. legacyVault is cleared first so that the calls below work on
            // the new table instead of delegating.
            List<DataRecord> oldRecs = legacyVault.getDataRecords();
            legacyVault = null;
            PrivateDataVaultLegacy.deleteVault(dataVaultID);
            // This gives the id fresh salts and IV, the version-2 marker and unlocked keys, so the
            // copies below are encrypted under the new scheme.
            createDataVault(password);
            for (DataRecord rec : oldRecs) {
                // The record type is reused as the is_config tag: 0 untyped, 2 string and 3 binary
                // data are copied unchanged, and 1 marks a config value.
                switch (rec.getType()) {
                case 0:
                case 2:
                case 3:
                    internalSetValue(rec.getKey(), rec.getValue(), rec.getType());
                    break;
                case 1:
                    if (!LONG_CONF_KEYS.contains(rec.getKey()) &&
                            !BOOLEAN_CONF_KEYS.contains(rec.getKey()) &&
                            !RETRY_CONF_KEYS.contains(rec.getKey())) {
                        Log.w("MIGRATION", "Unknown config key: " + rec.getKey());
                        break;
                    }
                    // A null legacy config value migrates as 0. Otherwise the bytes are read as
                    // UTF-8 decimal text, so the bytes of "300" become 300L; booleans were stored
                    // as 0 or 1 and take the same path. Text that is not a number makes
                    // Long.parseLong throw, which ends the transaction unsuccessfully.
                    String recStrValue = null;
                    if (rec.getValue() == null)
                        recStrValue = "0";
                    else
                        try {
                            recStrValue = new String(rec.getValue(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            throw new DataVaultException(
                                    "Error during migration of config data.",
                                    13, e);
                        }
                    // setConfigLong routes RetryLimit and RetryCount to the retry key and every
                    // other name to the password-derived keys.
                    setConfigLong(rec.getKey(), Long.parseLong(recStrValue));
                    break;
                }
            }
            // This is reached only after every record has been copied or deliberately skipped, so
            // only then do the writes commit.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Locks the vault.
     *
     * @throws DataVaultException when unexpected error.
     */
    @Override
    public void lock() throws DataVaultException {
        // A legacy vault is not locked here; the call simply returns. For new vaults, clearing the
        // two password-derived keys is what makes isLocked report true.
        if( legacyVault != null ) return;
        checkDeleted();
        synchronized (lockObject) {
            // retryEncryptionKey and ivKey are left in place, so retry counters can still be read
            // and updated while locked, as internalUnlock needs after a wrong password.
            valueEncryptionKey = null;
            dbKeyEncryptionKey = null;
            defaultPasscodeUsed = false;
        }
    }

    /**
     * Checks if the vault is locked or not.
     *
     * @return true if vault is locked, that is, calling {@link #resetLockTimeout()} would
     * throw a "vault locked" DataVaultException.
     *
     * @throws DataVaultException when unexpected error, for example, credentials are changed.
     */
    @Override
    public boolean isLocked() throws DataVaultException {
        if( legacyVault != null ) return legacyVault.isLocked();
        checkDeleted();
        synchronized (lockObject) {
            // A null name key is the locked state set by lock, by a failed unlock, or by a fresh
            // instance from getVault.
            if (dbKeyEncryptionKey == null) return true;
            // The key no longer finds the encrypted VersionNumber row, which happens when the rows
            // were re-encrypted under another password, for example through another instance of
            // the same vault. Only the value key and the flag are cleared, so later calls keep
            // throwing code 8 until a successful unlock replaces the stale name key.
            if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
                valueEncryptionKey = null;
                defaultPasscodeUsed = false;
                throw new DataVaultException("Credentials have changed. Vault is now locked.",
                        8);
            }
            // An expired timeout locks the vault as a side effect, so the next checkUnlocked call
            // fails with code 8.
            if (hasTimeoutElapsed()) {
                lock();
                return true;
            }
            return false;
        }
    }

    /**
     * Resets the lock timeout, extending the vault's unlocked state.
     *
     * @throws DataVaultException when unexpected error or vault is locked
     * (including when the vault is locked due to timeout).
     */
    @Override
    public void resetLockTimeout() throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            // If the timeout has already passed, checkUnlocked locks the vault and throws, so an
            // expired session cannot be extended.
            checkUnlocked();
            // Writing the current time as LastUnlockTime restarts the window that
            // hasTimeoutElapsed measures.
            setLastUnlockTime();
        }
    }

    /**
     * Resets the password timeout, extending the password expiration time.
     *
     * @throws DataVaultException when unexpected error or vault is locked
     * (including when the vault is locked due to timeout).
     */
    protected void resetPasswordTimeout() throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            // Writing the current time as LastPasswordResetTime restarts the expiry countdown that
            // hasPasswordExpired checks.
            setLastPasswordResetTime();
        }
    }

    @Override
    @Deprecated
    public void changePassword(String password, String salt) throws DataVaultException {
        // The salt is ignored, and the vault must already be unlocked, because the one-argument
        // modifyPassword does not check a current password.
        if( password != null ) modifyPassword(password.toCharArray());
        else modifyPassword(null);
    }

    /**
     * Because item names are encrypted with the name key, each row's item_key changes along with
     * its value. Rows are therefore deleted and reinserted rather than updated, all inside one
     * transaction, so a failure leaves every row under the old keys.
     */
    private void reEncryptDB(SecretKey oldDbKeyEncKey, SecretKey oldValueEncKey, SecretKey newDbKeyEncKey, SecretKey newValueEncKey)
            throws DataVaultException {

        PrivateVaultDatabase pvd = PrivateVaultDatabase.getInstance(context);
        SQLiteDatabase db = pvd.getDb();
        db.beginTransaction();
        try {
            Cursor curs;
            List<String> oldEncryptedDBKeys = new ArrayList<String>();
            // Only data rows are collected (is_config <> 1), and they are collected up front so
            // that the deletes and inserts below do not run while a cursor is open over the same
            // rows.
            curs = pvd.getDb().query("DATA_VAULT_2", new String[] { "item_key" }, "vault_id = ? and is_config <> 1",
                    new String[] { dataVaultID }, null, null, null);
            try {
                for (boolean found = curs.moveToFirst(); found; found = curs.moveToNext()) {
                    oldEncryptedDBKeys.add(curs.getString(0));
                }
            }
            finally {
                curs.close();
            }

            for (int i = 0; i < oldEncryptedDBKeys.size(); i++) {
                String oldEncryptedDBKey = oldEncryptedDBKeys.get(i);
                // The plain item name is recovered with the old name key so it can be re-encrypted
                // with the new one.
                String oldDBKey = decodeString(decryptDBKey(hashKeyToByteArray(oldEncryptedDBKey), oldDbKeyEncKey));
                byte[] value = null;
                int isConfig = 0;
                curs = pvd.getDb().query("DATA_VAULT_2", new String[] { "item_value", "is_config" },
                        "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[] { dataVaultID, oldEncryptedDBKey }, null, null, null);
                try {
                    if (curs.moveToFirst()) {
                        value = curs.getBlob(0);
                        isConfig = curs.getInt(1);
                    }
                }
                finally {
                    curs.close();
                }

                // The old row is removed before the re-encrypted copy is inserted. If value is
                // null, the row is only dropped.
                pvd.getDb().delete("DATA_VAULT_2", "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[] { dataVaultID, oldEncryptedDBKey });
                if (value != null) {
                    String newEncryptedHashKey = byteArrayToHashKey(encryptDBKey(encodeString(oldDBKey), newDbKeyEncKey));
                    byte[] newEncryptedValue = encrypt(decrypt(value, oldValueEncKey), newValueEncKey);
                    // This removes any row already stored under the new encrypted name, so each
                    // name keeps at most one row after re-keying.
                    pvd.getDb().delete("DATA_VAULT_2", "vault_id = ? and item_key = ? and is_config <> 1",
                            new String[] { dataVaultID, newEncryptedHashKey });
                    ContentValues cv = new ContentValues();
                    cv.put("item_value", newEncryptedValue);
                    cv.put("vault_id", dataVaultID);
                    cv.put("item_key", newEncryptedHashKey);
                    // The type tag (0, 2 or 3) is carried over unchanged, so getValue and
                    // getString keep their type checks after a password change.
                    cv.put("is_config", isConfig);
                    long lRowId = pvd.getDb().insert("DATA_VAULT_2", null, cv);
                    // A failed insert throws code 7. Because setTransactionSuccessful is never
                    // reached, every row rewritten so far is rolled back.
                    if (lRowId == -1)
                        throw new DataVaultException("Error inserting row into DB", 7);
                }
            }

            // The fresh timestamps are written under whatever keys the instance fields hold at
            // this point. When called from modifyPassword those are still the old keys, so the
            // re-encryption calls below move the new times along with the other config values.
            setLastUnlockTime();
            setLastPasswordResetTime();
            // Each listed config name is moved from the old to the new keys. RetryLimit and
            // RetryCount are not listed because they use the retry key; modifyPassword moves them
            // separately.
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
            reEncryptConfigValue("FingerprintAllowed", oldDbKeyEncKey, newDbKeyEncKey, oldValueEncKey, newValueEncKey);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Changes the password.
     *
     * @throws DataVaultException when vault is locked, unexpected error
     * or password policy violation.
     *
     * @param password Pass null or empty string to use default password.
     */
    @Override
    public void modifyPassword(char[] password) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            // The vault must be unlocked. The policy check passes checkUnlock = false because the
            // lock state was just confirmed, and a violation throws before any key or row changes.
            checkUnlocked();
            checkPasswordCompatibility(password, false);
            SecretKey oldValueEncryptionKey = valueEncryptionKey;
            SecretKey oldDbKeyEncryptionKey = dbKeyEncryptionKey;
            SecretKey oldRetryEncryptionKey = retryEncryptionKey;
            //New salt
            byte[] saltK = null;
            // A new 32-byte name salt is generated and stored. The value salt is kept and
            // reloaded, so only the name key and the retry key (which both depend on the name
            // salt) change with the salt.
            saltK = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(saltK);
            saveSalt(saltK, dataVaultID, true);

            byte[] saltV = loadSalt(dataVaultID, false);
            // A null new password makes deriveEncryptionKey use the salt itself as the password,
            // which is how the default password is represented.
            SecretKey newValueEncKey = deriveEncryptionKey(password, saltV, ITCOUNT);
            SecretKey newDbKeyEncKey = deriveEncryptionKey(password, saltK, ITCOUNT);
            // The retry key depends only on the vault id, a fixed suffix and the name salt.
            // loadDataVault can therefore rebuild it without any password, which lets retry
            // counters be read before unlock.
            SecretKey newRetryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT);
            defaultPasscodeUsed = (password == null);
            checkContext();

            reEncryptDB(oldDbKeyEncryptionKey, oldValueEncryptionKey, newDbKeyEncKey, newValueEncKey);
            // The retry rows use one key for both the name and the value, so the same old and new
            // retry keys are passed for both pairs.
            reEncryptConfigValue("RetryLimit", oldRetryEncryptionKey, newRetryEncryptionKey,
                    oldRetryEncryptionKey, newRetryEncryptionKey);
            reEncryptConfigValue("RetryCount", oldRetryEncryptionKey, newRetryEncryptionKey,
                    oldRetryEncryptionKey, newRetryEncryptionKey);

            // The in-memory keys switch only after every row was re-encrypted. If reEncryptDB
            // throws, this instance keeps the old keys, which match the rolled-back rows.
            dbKeyEncryptionKey = newDbKeyEncKey;
            valueEncryptionKey = newValueEncKey;
            retryEncryptionKey = newRetryEncryptionKey;
        }
        // The caller's array is overwritten with NUL characters after use, so it cannot be reused
        // to unlock afterwards.
        cleanPassword(password);
    }

    /**
     * Changes the password.
     *
     * @throws DataVaultException when currentPassword does not match, vault is locked,
     * unexpected error or password policy violation.
     *
     * @param currentPassword The current password. Pass null or an empty string
     * if the current password is the default password.
     * @param currentSalt The current salt.
     * @param newPassword The new password. Pass null or an empty string to use the
     * default password.
     * @param newSalt Ignored.
     */
    @Override
    @Deprecated
    public void changePassword(String currentPassword, String currentSalt, String newPassword, String newSalt)
            throws DataVaultException {
        synchronized (lockObject) {
            // For a legacy vault, the current credentials unlock the old object, and migration
            // writes the new vault directly under the new password. The new salt argument is
            // ignored in both branches.
            if( legacyVault != null ) {
                char[] currPwdArr = null;
                if( currentPassword != null ) currPwdArr = currentPassword.toCharArray();
                char[] currSaltArr = null;
                if( currentSalt != null ) currSaltArr = currentSalt.toCharArray();
                legacyVault.unlock(currPwdArr, currSaltArr, true);
                migrateData(newPassword != null ? newPassword.toCharArray() : null);
            }
            else {
                char[] curPwdArray = null;
                char[] newPwdArray = null;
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

    @Override
    public void modifyPassword(char[] currentPassword, char[] newPassword) throws DataVaultException {
        synchronized (lockObject) {
            if( legacyVault != null ) {
                if (currentPassword != null)
                    legacyVault.unlock(currentPassword, null, true);
                else
                    legacyVault.unlock(null, null, true);

                migrateData(newPassword);
            }
            else {
                // hardUnlock = false checks the current password and updates the retry counter,
                // but skips the expiration and policy checks, so an expired or non-compliant
                // password can still be replaced. A wrong current password counts as a failed
                // attempt and can delete the vault when the retry limit is exceeded.
                internalUnlock(currentPassword, false);
                modifyPassword(newPassword);
            }
        }
    }

    /**
     * Sets the password policy.
     *
     * @throws DataVaultException when vault is locked, unexpected error,
     * invalid password policy arguments or violation of the set password policy.
     *
     */
    @Override
    public void setPasswordPolicy(DVPasswordPolicy passwordPolicy) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            // A null policy is replaced by a default DVPasswordPolicy object, so the stored values
            // become that object's defaults.
            if( passwordPolicy == null )
                passwordPolicy = new DVPasswordPolicy();
            // All numeric fields are validated before anything is written, so a negative value
            // throws code 4 and leaves the stored policy untouched.
            if( passwordPolicy.getMinLength() < 0 ||
                passwordPolicy.getExpirationDays() < 0 ||
                passwordPolicy.getMinUniqueChars() < 0 ||
                passwordPolicy.getLockTimeout() < 0 ||
                    passwordPolicy.getRetryLimit() < 0 ) {
                throw new DataVaultException("Numeric argument may not be negative",
                        4);
            }
            // Booleans are stored as 0 or 1 through setConfigLong. RetryLimit goes under the retry
            // key, and every other name goes under the password-derived keys.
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
            setConfigBool("FingerprintAllowed", passwordPolicy.getFingerprintEnabled());

            // The cache is updated field by field rather than keeping the caller's object, so
            // later changes to that object do not alter the vault's cached policy.
            saveDVPasswordPolicy(passwordPolicy);

            // This copy in shared preferences is what internalGetPasswordPolicy returns when the
            // vault is locked.
            savePasswordPolicyToPrefs(passwordPolicy);
        }
    }

    /*
    Copies the given Data Vault Password Policy into the cached policy object.
     */
    private void saveDVPasswordPolicy(DVPasswordPolicy passwordPolicy) {
        // The eleven fields copied here are the same ones setPasswordPolicy writes as config rows.
        dvPasswordPolicy.setIsDefaultPasswordAllowed(passwordPolicy.getIsDefaultPasswordAllowed());
        dvPasswordPolicy.setMinLength(passwordPolicy.getMinLength());
        dvPasswordPolicy.setHasDigits(passwordPolicy.getHasDigits());
        dvPasswordPolicy.setHasUpper(passwordPolicy.getHasUpper());
        dvPasswordPolicy.setHasLower(passwordPolicy.getHasLower());
        dvPasswordPolicy.setHasSpecial(passwordPolicy.getHasSpecial());
        dvPasswordPolicy.setExpirationDays(passwordPolicy.getExpirationDays());
        dvPasswordPolicy.setMinUniqueChars(passwordPolicy.getMinUniqueChars());
        dvPasswordPolicy.setLockTimeout(passwordPolicy.getLockTimeout());
        dvPasswordPolicy.setRetryLimit(passwordPolicy.getRetryLimit());
        dvPasswordPolicy.setFingerprintEnabled(passwordPolicy.getFingerprintEnabled());
    }

    /**
     * Gets the current password policy.
     *
     * @throws DataVaultException when unexpected error or vault is locked.
     */
    @Override
    public DVPasswordPolicy getPasswordPolicy() throws DataVaultException {
        // Passing true means a locked vault answers from the preferences copy or the cache instead
        // of throwing.
        return internalGetPasswordPolicy(true);
    }

    /**
     * Determines if default password is being used or not.
     */
    @Override
    public boolean isDefaultPasswordUsed() {
        // A legacy vault answers through the old object. When unlocked, the flag recorded at
        // unlock or password change is returned directly; when locked, the answer is worked out
        // from the stored rows.
        if( legacyVault != null ) return legacyVault.isDefaultPasswordUsed();
        checkDeleted();
        synchronized (lockObject) {
            if( valueEncryptionKey != null ) return defaultPasscodeUsed;
            boolean result;
            // With no name salt the vault is incomplete, and the default password cannot be
            // tested.
            byte[] saltK = loadSalt(dataVaultID, true);
            if (saltK == null) return false;
            SecretKey sk = deriveEncryptionKey(null, saltK, ITCOUNT);
            // The default-password key is valid exactly when it finds the encrypted VersionNumber
            // row. Without the key-generation marker, the rows may still use the legacy iteration
            // count, so that derivation is tried as well.
            if( !isValidDBKeyEncryptionKey(sk)) {
                if (getConfigBlob("KeyAKiraly") == null)
                    result =
                            isValidDBKeyEncryptionKey(deriveEncryptionKey(null, saltK, ITCOUNT_LEGACY));
                else
                    result = false;
            }
            else {
                // The derived key is cached so that a later internalUnlock with a null password
                // skips a second PBKDF2 derivation.
                defaultKey = sk;
                result = true;
            }
            return result;
        }
    }

    /**
     * Binary secure store. The data is encrypted.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     *
     * @param name Name of value.
     * @param value Data to store.
     */
    @Override
    public void setValue(String name, byte[] value) throws DataVaultException {
        // getVersionNumber requires an unlocked vault. New vaults store version 2, so binary
        // values are tagged 3; only a vault whose version row reads 0 or less would write the
        // untyped tag 0. A null value deletes the entry through internalSetValue.
        if (getVersionNumber() > 0)
            internalSetValue(name, value, 3);
        else
            internalSetValue(name, value, 0);
    }

    /**
     * Retrieves a value stored using {@link #setValue(String, byte[])}.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     *
     * @param name Name of the value.
     * @return byte array containing the stored value.
     */
    @Override
    public byte[] getValue(String name) throws DataVaultException {
        // Asking for type 3 fails with code 12 when the entry was stored as a string (tag 2); an
        // entry tagged 0 matches either request.
        return internalGetValue(name, 3);
    }

    /**
     * String secure store. Data is is encrypted.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     *
     * @param name Name of value.
     * @param value Data to store.
     */
    @Override
    public void setString(String name, String value) throws DataVaultException {
        // The string is turned into bytes with encodeString and tagged 2, so getValue on the same
        // name later fails the type check.
        if (getVersionNumber() > 0)
            internalSetValue(name, encodeString(value), 2);
        else
            internalSetValue(name, encodeString(value), 0);
    }

    /**
     * Retrieves a value stored using {@link #setString(String, String)}.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     *
     * @param name Name of the value.
     * @return the stored string.
     */
    @Override
    public String getString(String name) throws DataVaultException {
        return decodeString(internalGetValue(name, 2));
    }

    private byte[] internalGetValue(String name, int type) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();

            if (name == null || name.length() == 0)
                throw new DataVaultException("Name argument may not be empty or null",
                        4);

            // Encrypting the name with the fixed IV always produces the same item_key for the same
            // name and key, which is what makes this equality query find the row.
            String encryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(name), dbKeyEncryptionKey));
            checkContext();
            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            Cursor curs =
                    oDb.getDb()
                            .query("DATA_VAULT_2", new String[] { "item_value", "is_config" },
                                    "vault_id = ? and item_key = ? and is_config <> 1",
                                    new String[] { dataVaultID, encryptedDBKey }, null, null, null);
            try {
                // A name with no row returns null rather than throwing.
                if (!curs.moveToFirst()) return null;
                byte[] encryptedValue = curs.getBlob(0);
                if (encryptedValue != null) {
                    // Type tags are compared only when the stored version is above 1. For example,
                    // after setString("a", ...) the row carries 2, so getValue("a"), which asks
                    // for 3, throws code 12; a row tagged 0 matches any request.
                    if( getVersionNumber() > 1 ) {
                        int iThisType = curs.getInt(1);
                        // type 0 is undeclared and matches any stored type
                        if( type == 0 || iThisType == 0 )
                            ;
                        else if( type == iThisType )
                            ;
                        else
                            throw new DataVaultException("Name argument may not be empty or null",
                                        12);
                    }
                }
                // decrypt checks the appended digest, so a wrong key or an altered blob throws
                // code 6 instead of returning garbage. A null blob returns null.
                return decrypt(encryptedValue, valueEncryptionKey);
            }
            finally {
                curs.close();
            }
        }
    }

    /**
     * Deletes a value stored using {@link #setString(String, String)} or {@link #setValue(String, byte[])}.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     *
     * @param name Name of the value.
     */
    @Override
    public void deleteValue(String name) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            // setValue with null turns into a delete of the matching row; deleting a name that has
            // no row changes nothing and throws nothing.
            setValue(name, null);
        }
    }

    /**
     * Gets a list of the names of data records in the vault.
     *
     * @throws DataVaultException when vault is locked or unexpected error.
     */
    @Override
    public DVDataName[] getDataNames() throws DataVaultException {
        List<DVDataName> datavaultNames = new ArrayList<DVDataName>();
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            // Only data rows are listed. The hidden external-key entry is an ordinary binary
            // value, so once getExtEncryptionKey has created it, it appears here among the names.
            Cursor curs = db.getDb().query("DATA_VAULT_2", new String[] { "item_key", "is_config" },
                    "vault_id = ? and is_config <> 1", new String[] { dataVaultID }, null, null, null);
            try {
                for (boolean hasNext = curs.moveToFirst(); hasNext; hasNext = curs.moveToNext()) {
                    String encryptedHashKey = curs.getString(0);
                    DVDataName dvDataName = new DVDataName();
                    // A row with a null item_key is reported with an empty name rather than
                    // skipped.
                    dvDataName.setName("");
                    if (encryptedHashKey != null) {
                        dvDataName.setName(decodeString(decryptDBKey(hashKeyToByteArray(encryptedHashKey),
                                dbKeyEncryptionKey)));
                    }
                    // The reported type is the stored tag: 0 untyped, 2 string, 3 binary.
                    dvDataName.setType(curs.getInt(1));
                    datavaultNames.add(dvDataName);
                }
            }
            finally {
                curs.close();
            }
        }
        return datavaultNames.toArray(new DVDataName[0]);
    }

    /**
     * Sets the lock timeout.
     *
     * @throws DataVaultException when vault is locked, invalid parameter or unexpected error.
     *
     * @param timeoutSeconds number of seconds before the vault is automatically and silently locked.
     * Use 0 if you do not want the vault to lock automatically. Default is 0.
     */
    @Override
    public void setLockTimeout(int timeoutSeconds) throws DataVaultException {
        checkDeleted();
        // A negative timeout is rejected with code 4 before the unlocked check, so it is reported
        // even on a locked vault.
        if( timeoutSeconds < 0 )
            throw new DataVaultException("Numeric argument may not be negative",
                    4);
        checkUnlocked();
        // Only the stored config row and the in-memory cached policy are updated here; the
        // shared-preferences copy changes only through setPasswordPolicy or an unlocked policy
        // read.
        setConfigLong("LockTimeout", timeoutSeconds);
        dvPasswordPolicy.setLockTimeout(timeoutSeconds);
    }

    /**
     * Gets the lock timeout. Default is 0 (timeout is off).
     */
    @Override
    public int getLockTimeout() throws DataVaultException {
        // Passing true means reading the timeout requires an unlocked vault; a missing row yields
        // 0.
        return (int)getConfigLong("LockTimeout", 0, true); /* default */
    }

    /**
     * Sets the retry limit.
     *
     * @throws DataVaultException when vault is locked, invalid parameter or unexpected error.
     *
     * @param limit Number of times a vault unlock may fail before the vault is deleted.
     * Use 0 to disable this feature. Default is 0.
     */
    @Override
    public void setRetryLimit(int limit) throws DataVaultException {
        checkDeleted();
        // The limit is checked and stored like the lock timeout, but the row is written under the
        // retry key.
        if( limit < 0 )
            throw new DataVaultException("Numeric argument may not be negative",
                    4);
        checkUnlocked();
        setConfigLong("RetryLimit", limit);
        dvPasswordPolicy.setRetryLimit(limit);
    }

    /**
     * Gets the retry limit. Default is 0, that is, feature is disabled.
     */
    @Override
    public int getRetryLimit() throws DataVaultException {
        if( legacyVault != null ) return legacyVault.getRetryLimit();
        // Passing false means the limit can be read while locked, because retryEncryptionKey is
        // set when the vault is opened. A missing row reads as 0, which disables deletion on
        // failed unlocks.
        return (int)getConfigLong("RetryLimit", 0, false);
    }

    // -----------
    // private def
    // -----------

    private PrivateDataVaultLegacy legacyVault;
    /**
     * Every query on DATA_VAULT_2 filters on this id, so several vaults can share the table.
     */
    private String dataVaultID;
    /**
     * The context is static and shared by all instances; init sets it, and checkContext rejects
     * use before that.
     */
    private static Context context;
    /**
     * One monitor guards all vaults. Java monitors are reentrant, so the nested synchronized calls
     * between these methods do not block themselves.
     */
    private static Object lockObject = new Object();
    /**
     * This is the fixed 16-byte IV used only for name encryption. It is stored in plain text as
     * the config row "ivKey" and loaded when the vault is opened or created.
     */
    private byte[] ivKey = null;
    /**
     * The name key encrypts the names of data rows and non-retry config rows. It is null while the
     * vault is locked.
     */
    private SecretKey dbKeyEncryptionKey;
    /**
     * The value key encrypts the contents of data rows and non-retry config rows. It is cleared
     * together with the name key.
     */
    private SecretKey valueEncryptionKey;
    /**
     * The retry key is derived without the password and encrypts both the name and the value of
     * RetryLimit and RetryCount. lock does not clear it.
     */
    private SecretKey retryEncryptionKey;
    /**
     * This field is filled lazily by getExtEncryptionKey and, unlike the password-derived keys, is
     * not among the fields lock clears.
     */
    private SecretKey extEncryptionKey;
    /**
     * The default-password name key is cached by isDefaultPasswordUsed so that internalUnlock with
     * a null password can reuse it.
     */
    private SecretKey defaultKey;
    /**
     * This flag is true when the current unlock or the last password change used the default
     * password (null). hasPasswordExpired uses it to skip expiry.
     */
    private boolean defaultPasscodeUsed = false;
    /**
     * In-memory policy copy, refreshed by setPasswordPolicy, unlocked policy reads and the
     * single-field setters.
     */
    private DVPasswordPolicy dvPasswordPolicy = new DVPasswordPolicy();

    /**
     * Name of the shared-preferences file holding the JSON copy of the policy. It is cleared
     * whenever any vault is deleted.
     */
    public static final String PASSWORD_POLICY_PREFS = "PasswordPolicyPrefs";
    public static final String PASSWORD_POLICY_PREFS_KEY = "DVPasswordPolicy";

    private void internalUnlock(char[] password, boolean hardUnlock) throws DataVaultException {
        checkDeleted();
        //First check if the vault is correctly created.
        byte[] saltK = loadSalt(dataVaultID, true);
        byte[] saltV = loadSalt(dataVaultID, false);
        if (saltK == null) {
            throw new DataVaultException("Invalid Credentials", 4);
        }
        // A default key cached by isDefaultPasswordUsed saves one PBKDF2 run. The value key below
        // is always derived fresh.
        if( password == null && defaultKey != null )
            dbKeyEncryptionKey = defaultKey;
        else
            dbKeyEncryptionKey = deriveEncryptionKey(password, saltK, ITCOUNT);
        valueEncryptionKey = deriveEncryptionKey(password, saltV, ITCOUNT);

        boolean isInvalid = false;
        // The name key is correct exactly when it finds the encrypted VersionNumber row. Without
        // the key-generation marker, the rows may date from the legacy iteration count. If that
        // derivation matches, every row is rewritten under the current-count keys and the unlock
        // continues. For example, a vault written with 10000 iterations fails at 1000, matches at
        // 10000, and is rewritten.
        if( !isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
            isInvalid = true;
            byte[] keyGen = getConfigBlob("KeyAKiraly");
            if( keyGen == null ) {
                SecretKeySpec dbKeyEncryptionKeyLegacy = deriveEncryptionKey(password, saltK, ITCOUNT_LEGACY);
                if( isValidDBKeyEncryptionKey(dbKeyEncryptionKeyLegacy)) {
                    isInvalid = false;
                    SecretKeySpec valueEncryptionKeyLegacy = deriveEncryptionKey(password, saltV, ITCOUNT_LEGACY);
                    reEncryptDB(dbKeyEncryptionKeyLegacy, valueEncryptionKeyLegacy, dbKeyEncryptionKey, valueEncryptionKey );
                }
            }
        }
        // On a wrong password, the keys are dropped and the retry count rises. With RetryLimit 3
        // and a stored count of 2, curRetryCount is 3, which is not above 3, so 3 is saved and
        // code 5 is thrown. The next failure makes it 4, which exceeds 3, so the vault is deleted
        // and code 3 is thrown. A limit of 0 never deletes.
        if( isInvalid ) {
            dbKeyEncryptionKey = null;
            valueEncryptionKey = null;
            int retryLimit = (int)getConfigLong("RetryLimit", 0, false);
            int curRetryCount = getRetryCount() + 1;
            if(retryLimit > 0 && (curRetryCount > retryLimit)) {
                deleteVault(dataVaultID);
                throw new DataVaultException("Vault deleted", 3);
            }
            setRetryCount(curRetryCount);
            throw new DataVaultException("Invalid Credentials", 5);
        }
        //check key generation value.
        byte[] keyGen = getConfigBlob("KeyAKiraly");
        // Writing the marker after the first successful unlock means later unlocks never try the
        // legacy iteration count again.
        if (keyGen == null) {
            try {
                setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new DataVaultException(
                        "Error during setting key generation value.",
                        2, e);
            }
        }
        // The flag is set before the policy checks, so hasPasswordExpired can skip expiry for an
        // allowed default password.
        defaultPasscodeUsed = (password == null);
        // The password was correct, so the retry count is reset even when expiration (code 57) or
        // the policy check (codes 50 to 56) fails. The vault is then locked again and the caller
        // gets the original exception.
        if( hardUnlock ) {
            try {
                checkPasswordExpiration();
                checkPasswordCompatibility(password, false);
            }
            catch(DataVaultException ex) {
                setRetryCount(0);
                valueEncryptionKey = null;
                dbKeyEncryptionKey = null;
                defaultPasscodeUsed = false;
                throw ex;
            }
        }
        // A fully successful unlock clears the retry count and starts the lock-timeout window.
        setRetryCount(0);
        setLastUnlockTime();
        cleanPassword(password);
    }

    /**
     * The array is overwritten in place with NUL characters; a null array is ignored.
     */
    private void cleanPassword(char[] password) {
        if( password != null ) {
            for(int i=0;i<password.length;i++) password[i]='\000';
        }
    }

    private void internalSetValue(String name, byte[] value, int type) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            if (name == null || name.length() == 0)
                throw new DataVaultException("Name argument may not be empty or null",
                        4);

            String encryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(name), dbKeyEncryptionKey));
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            // A null value deletes the row. A missing row makes the delete a no-op.
            if (value == null) {
                db.getDb().delete("DATA_VAULT_2", "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[] { dataVaultID, encryptedDBKey });
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put("item_value", encrypt(value, valueEncryptionKey));
                // The value is updated first and a row is inserted only if none matched. The type
                // tag is written only on insert, so setValue("a") followed by setString("a") keeps
                // tag 3 and getString("a") then throws code 12.
                if (0 == db.getDb().update("DATA_VAULT_2", cv, "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[] { dataVaultID, encryptedDBKey })) {
                    cv.put("vault_id", dataVaultID);
                    cv.put("item_key", encryptedDBKey);
                    cv.put("is_config", type);
                    long lRowId = db.getDb().insert("DATA_VAULT_2", null, cv);
                    // A failed insert throws code 7. When called from migrateData, that also
                    // aborts the surrounding transaction.
                    if (lRowId == -1)
                        throw new DataVaultException("Error inserting row into DB", 7);
                }
            }
        }
    }

    private void reEncryptConfigValue(String configName, SecretKey oldDBKeyEncryptionKey, SecretKey newDBKeyEncryptionKey,
            SecretKey oldValueEncryptionKey, SecretKey newValueEncryptionKey) throws DataVaultException {

        // The config name is encrypted here with the old name key, and the blob helpers store
        // exactly the name they are given, so the caller supplies both key pairs.
        String oldEncryptedDBKey = byteArrayToHashKey(encryptDBKey(encodeString(configName), oldDBKeyEncryptionKey));
        byte[] value = getConfigBlob(oldEncryptedDBKey);

        // The value under the old encrypted name is blanked by writing null through the
        // update-or-insert helper, rather than by deleting the row.
        setConfigBlob(oldEncryptedDBKey, null);
        // A config value that was never stored is not recreated under the new keys, so later reads
        // fall back to their defaults.
        if (value != null) {
            byte[] newEncryptedValue = encrypt(decrypt(value, oldValueEncryptionKey), newValueEncryptionKey);
            setConfigBlob(byteArrayToHashKey(encryptDBKey(encodeString(configName), newDBKeyEncryptionKey)),
                    newEncryptedValue);
        }
    }

    private DVPasswordPolicy internalGetPasswordPolicy(boolean checkUnlocked) throws DataVaultException {
        checkDeleted();
        synchronized (lockObject) {
            //To prevent getting password policy denied by vault lock
            if (checkUnlocked) {
                try {
                    checkUnlocked();
                } catch (DataVaultException e) {
                    //Vault is locked: return the policy saved in Shared Preferences
                    DVPasswordPolicy prefsPolicy = getPasswordPolicyFromPrefs();
                    if (prefsPolicy != null)
                        dvPasswordPolicy = prefsPolicy;
                    return dvPasswordPolicy;
                }
            }

            DVPasswordPolicy passwordPolicy = new DVPasswordPolicy();
            // Defaults used when a row is missing: the default password is allowed, fingerprint is
            // allowed, and every number is 0, which disables that rule. With checkUnlocked false,
            // these reads still need the name and value keys, except for RetryLimit.
            passwordPolicy.setIsDefaultPasswordAllowed(getConfigBool("DefaultPasswordAllowed", true, false));
            passwordPolicy.setMinLength((int)getConfigLong("MinLength", 0, false));
            passwordPolicy.setHasDigits(getConfigBool("HasDigits", false, false));
            passwordPolicy.setHasUpper(getConfigBool("HasUpper", false, false));
            passwordPolicy.setHasLower(getConfigBool("HasLower", false, false));
            passwordPolicy.setHasSpecial(getConfigBool("HasSpecial", false, false));
            passwordPolicy.setExpirationDays((int)getConfigLong("PasswordTimeout", 0, false));
            passwordPolicy.setMinUniqueChars((int)getConfigLong("MinUniqueChars", 0, false));
            passwordPolicy.setLockTimeout((int)getConfigLong("LockTimeout",0, false));
            passwordPolicy.setRetryLimit((int)getConfigLong("RetryLimit",0, false));
            passwordPolicy.setFingerprintEnabled(getConfigBool("FingerprintAllowed",true, false));

            //Set DVPasswordPolicy and save in Shared Prefs in case vault is locked
            //and policy cannot be retrieved from sqlite
            dvPasswordPolicy = passwordPolicy;
            savePasswordPolicyToPrefs(passwordPolicy);
            return passwordPolicy;
        }
    }

    private void setRetryCount(int count) throws DataVaultException {
        // The name RetryCount makes setConfigLong use the retry key, which is what lets a failed
        // unlock update it with no password keys in memory.
        setConfigLong("RetryCount", (long)count);
    }

    private int getRetryCount() throws DataVaultException {
        return (int)getConfigLong("RetryCount", 0, false);
    }

    private void setLastUnlockTime() throws DataVaultException {
        // Milliseconds since the epoch; hasTimeoutElapsed compares this against the current time.
        setConfigLong("LastUnlockTime", new Date().getTime());
    }

    private void setLastPasswordResetTime() throws DataVaultException {
        setConfigLong("LastPasswordResetTime", new Date().getTime());
    }

    private int getVersionNumber() throws DataVaultException {
        // A missing version row reads as 1. New vaults store 2, which turns on type tagging in
        // setValue and type checks in internalGetValue.
        return (int)getConfigLong("VersionNumber", 1, true);
    }

    private void checkDeleted() throws DataVaultException {
        // This runs a database query on every public call. A vault deleted through any instance,
        // or by exceeding the retry limit, makes later calls throw code 3.
        if (!vaultExists(dataVaultID))
            throw new DataVaultException("Vault deleted", 3);
    }

    private void setConfigLong(String dbKey, long value) throws DataVaultException {
        checkDeleted();
        boolean isRetry = isRetryConfig(dbKey);

        synchronized (lockObject) {
            // The name picks the key: the two retry names use retryEncryptionKey, and everything
            // else uses the password-derived keys, which throw code 8 when they are null.
            SecretKey secretKeyForDBKey = isRetry ? retryEncryptionKey : dbKeyEncryptionKey;
            dbKey = byteArrayToHashKey(encryptDBKey(encodeString(dbKey), secretKeyForDBKey));
            checkContext();
            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            ContentValues cv = new ContentValues();
            SecretKey secretKeyForValue = isRetry ? retryEncryptionKey : valueEncryptionKey;
            try {
                // The value is stored as encrypted UTF-8 decimal text; for example, LockTimeout
                // 300 becomes the bytes of "300" before encryption.
                cv.put("item_value", encrypt(Long.toString(value).getBytes("UTF-8"), secretKeyForValue));
            } catch (UnsupportedEncodingException e) {
                throw new DataVaultException("Error during setting value.",
                        2, e);
            }
            // The row is updated if it exists and inserted otherwise. The is_config = 1 filter
            // keeps a config name from colliding with a data row of the same encrypted name.
            if (0 == oDb.getDb().update("DATA_VAULT_2", cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[] { dataVaultID, dbKey })) {
                cv.put("vault_id", dataVaultID);
                cv.put("item_key", dbKey);
                cv.put("is_config", 1);
                oDb.getDb().insert("DATA_VAULT_2", null, cv);
            }
        }
    }

    private boolean isRetryConfig(String configName) {
        // Only these two exact names count; any other name uses the password-derived keys.
        return configName.equals("RetryCount") || configName.equals("RetryLimit");
    }

    /**
     * Callers inside isLocked, unlock and timeout checks pass checkUnlocked = false; otherwise
     * checkUnlocked would call isLocked again and recurse. For non-retry names on a locked vault,
     * the null name key still throws code 8.
     */
    private long getConfigLong(String dbKey, long defaultValue, boolean checkUnlocked) throws DataVaultException {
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
            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            Cursor oCurs =
                    oDb.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey },
                            null, null, null);
            try {
                if (oCurs.moveToFirst()) {
                    byte[] abCrypt = oCurs.getBlob(0);
                    SecretKey secretKeyForValue = isRetry ? retryEncryptionKey : valueEncryptionKey;

                    // A row whose value is null (for example, one blanked by reEncryptConfigValue)
                    // decrypts to null and yields the default.
                    byte[] abVal = decrypt(abCrypt, secretKeyForValue);
                    if (abVal != null) {
                        try {
                            result = Long.parseLong(new String(abVal, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            throw new DataVaultException("Error during config data conversion.",
                                    2, e);
                        }
                    }
                }
            }
            finally {
                oCurs.close();
            }
            return result;
        }
    }

    /**
     * loadDataVault uses this check: if no RetryLimit row exists under the current retry key, the
     * retry rows are assumed to have been written with the legacy iteration count.
     */
    private boolean isRetryLimitKey() {
        checkDeleted();
        synchronized (lockObject) {
            boolean retVal = false;
            String dbKey = byteArrayToHashKey(encryptDBKey(encodeString("RetryLimit"), retryEncryptionKey));
            checkContext();
            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            Cursor oCurs =
                    oDb.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1",
                            new String[] { dataVaultID, dbKey }, null, null, null);
            try {
                if (oCurs.moveToFirst()) {
                    retVal = true;
                }
            }
            finally {
                oCurs.close();
            }
            return retVal;
        }
    }

    private void setConfigBool(String dbKey, boolean value) throws DataVaultException {
        long lValue = 0;
        // true is stored as 1 and false as 0.
        if (value) {
            lValue = 1;
        }
        setConfigLong(dbKey, lValue);
    }

    private boolean getConfigBool(String dbKey, boolean defaultValue, boolean checkUnlocked) throws DataVaultException {
        long lDefault = 0;
        if (defaultValue) {
            lDefault = 1;
        }
        long lValue = getConfigLong(dbKey, lDefault, checkUnlocked);
        boolean bRet = true;
        // Any stored value other than 0 reads as true; a missing row yields the default passed in.
        if (lValue == 0) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Raw bytes are stored under exactly the name given, with no encryption. Callers pass either
     * an already encrypted name or a plain marker name. A null value stores SQL NULL.
     */
    private void setConfigBlob(String dbKey, byte[] value) throws DataVaultException {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            ContentValues cv = new ContentValues();
            cv.put("item_value", value);
            if (0 == db.getDb().update("DATA_VAULT_2", cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[] { dataVaultID, dbKey })) {
                cv.put("vault_id", dataVaultID);
                cv.put("item_key", dbKey);
                cv.put("is_config", 1);
                db.getDb().insert("DATA_VAULT_2", null, cv);
            }
        }
    }

    private byte[] getConfigBlob(String dbKey) throws DataVaultException {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            Cursor oCurs =
                    oDb.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, dbKey },
                            null, null, null);
            try {
                // A missing row returns null, which internalUnlock and isDefaultPasswordUsed read
                // as "marker not yet written".
                if (!oCurs.moveToFirst()) return null;
                return oCurs.getBlob(0);
            }
            finally {
                oCurs.close();
            }
        }
    }

    private boolean hasTimeoutElapsed() throws DataVaultException {
        // A timeout of 0 disables auto-lock. Both reads pass false, because this runs inside
        // isLocked.
        int lockTimeout = (int)getConfigLong("LockTimeout", 0, false);
        if (lockTimeout > 0) {
            long now = new Date().getTime();
            long lastUnlock = getConfigLong("LastUnlockTime", 0, false);
            // A stored unlock time later than now, such as after the clock was set back, is
            // treated as expired.
            if( lastUnlock > now ) {
                lock();
                return true;
            }
            // The timeout is in seconds and the times in milliseconds. With a 300 s timeout, a
            // last unlock at 1,000,000 and now at 1,301,000, the gap of 301,000 exceeds 300,000,
            // so the vault locks.
            if ((now - lastUnlock) > (1000 * lockTimeout)) {
                lock();
                return true;
            }
        }
        return false;
    }

    private void checkUnlocked() throws DataVaultException {
        // isLocked may itself lock the vault on timeout, or throw code 8 when credentials changed,
        // before this check.
        if (isLocked()) {
            throw new DataVaultException("Vault is locked", 8);
        }
    }

    private void checkPasswordExpiration() throws DataVaultException {
        if (hasPasswordExpired())
            throw new DataVaultException("Password has expired.", 57, getPasswordPolicy());
    }

    private void checkPasswordCompatibility(char[] password, boolean checkUnlock) throws DataVaultException {
        DVPasswordPolicy passwordPolicy = internalGetPasswordPolicy(checkUnlock);
        // An empty or null password is the default password and is rejected with code 50 when the
        // policy forbids it.
        if (!passwordPolicy.getIsDefaultPasswordAllowed()) {
            if (password == null || password.length == 0)
                throw new DataVaultException("Password Violates set password policy",
                        50, passwordPolicy);
        }
        // The rules apply to any non-empty password, and also whenever the default is forbidden;
        // the check above has then already ensured password is non-empty, so password.length
        // cannot fail.
        if( !passwordPolicy.getIsDefaultPasswordAllowed() ||
            (password != null && password.length != 0)) {
            int iLength = password.length;
            boolean hasDigits = false;
            boolean hasUpper = false;
            boolean hasLower = false;
            boolean hasSpecial = false;
            int uniqueCharCount = 0;
            for(int i=0;i<password.length;i++) {
                char c = password[i];
                // Only ASCII digits and letters are classed. Everything else, including spaces and
                // non-ASCII letters, counts as special.
                if( c >= '0' && c <= '9' )
                    hasDigits = true;
                else if( c >= 'A' && c <= 'Z' )
                    hasUpper = true;
                else if( c >= 'a' && c <= 'z' )
                    hasLower = true;
                else
                    hasSpecial = true;
                // A character counts as unique at its first occurrence only. For "aAb1a", the
                // length is 5, the unique count is 4 (a, A, b, 1), and digits, upper and lower are
                // present but special is not.
                boolean unique = true;
                for(int k=0;k<i;k++) {
                    if( password[k] == password[i] ) {
                        unique = false;
                        break;
                    }
                }
                if( unique ) ++uniqueCharCount;
            }
            // The rules are checked in a fixed order, and the first failure decides the code. With
            // MinLength 8, "abc" fails with 51 even if it also lacks a digit. A MinLength or
            // MinUniqueChars of 0 disables that rule.
            if( passwordPolicy.getMinLength() > 0 &&
                    iLength < passwordPolicy.getMinLength() )
                throw new DataVaultException("Password Violates set password policy",
                        51, passwordPolicy);
            if( passwordPolicy.getHasDigits() && !hasDigits )
                throw new DataVaultException("Password Violates set password policy",
                        52, passwordPolicy);
            if( passwordPolicy.getHasUpper() && !hasUpper )
                throw new DataVaultException("Password Violates set password policy",
                        53, passwordPolicy);
            if( passwordPolicy.getHasLower() && !hasLower )
                throw new DataVaultException("Password Violates set password policy",
                        54, passwordPolicy);
            if( passwordPolicy.getHasSpecial() && !hasSpecial )
                throw new DataVaultException("Password Violates set password policy",
                        55, passwordPolicy);
            if( passwordPolicy.getMinUniqueChars() > 0 &&
                    uniqueCharCount < passwordPolicy.getMinUniqueChars() )
                throw new DataVaultException("Password Violates set password policy",
                        56,	passwordPolicy);
        }
    }

    private static void checkContext() throws DataVaultException {
        // Code 4 signals that init was never called; every database helper checks this first.
        if (context == null)
            throw new DataVaultException("Context not initialized", 4);
    }

    private PrivateDataVault(String dataVaultID, boolean create, char[] password) throws DataVaultException {
        if (dataVaultID == null || dataVaultID.length() == 0)
            throw new DataVaultException("Invalid parameter", 4);

        this.dataVaultID = dataVaultID;

        synchronized (lockObject) {
            checkContext();
            this.dataVaultID = dataVaultID;
            // Existence is checked in both tables, so creating an id that lives only in the legacy
            // table also throws code 1.
            boolean vaultExists = vaultExists(dataVaultID);
            if (!create && !vaultExists)
                throw new DataVaultException("Vault does not exist", 3);

            if (create && vaultExists)
                throw new DataVaultException("Vault already exists", 1);

            if (create) {
                createDataVault(password);
            }
            else if( !vaultExists(dataVaultID, "DATA_VAULT_2")) {
                // An id found only in the old table gets a legacy wrapper. Public calls that check
                // legacyVault then delegate, and unlock migrates the data.
                legacyVault = new PrivateDataVaultLegacy(dataVaultID);
            }
            else {
                // An existing new-format vault is opened locked; its password keys are derived
                // only on unlock.
                loadDataVault();
            }
        }
    }

    private void loadDataVault() {
        // The IV and retry key need no password, so they are ready right after opening; this lets
        // retry counts and limits work before unlock.
        ivKey = loadIVKey(dataVaultID);
        byte[] saltKey = loadSalt(dataVaultID, true);
        retryEncryptionKey = PrivateDataVault.deriveEncryptionKey(
                (dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT);
        // If the RetryLimit row is not found under the current-count retry key, the counters are
        // read with the legacy-count key and written back under the current one. Both rows are
        // written, even when missing values read as 0, so the next load finds RetryLimit and skips
        // this step.
        if( !isRetryLimitKey() ) {
            // retry values are stored under the legacy-derived key; re-store them with the current key.
            SecretKey newRetryKey = retryEncryptionKey;
            retryEncryptionKey = PrivateDataVault.deriveEncryptionKey(
                    (dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT_LEGACY);
            int rLimit = getRetryLimit();
            int rCount = getRetryCount();
            retryEncryptionKey = newRetryKey;
            setConfigLong("RetryCount", rCount);
            setConfigLong("RetryLimit", rLimit);
            dvPasswordPolicy.setRetryLimit(rLimit);
        }
    }

    private void createDataVault(char[] password) {
        // The salts and the IV are stored in plain text under fixed names, because they must be
        // read before any key can be derived.
        byte[] saltKey = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(saltKey);
        saveSalt(saltKey, dataVaultID, true);

        byte[] saltValue = new byte[32];
        random = new SecureRandom();
        random.nextBytes(saltValue);
        saveSalt(saltValue, dataVaultID, false);

        ivKey = new byte[16];
        random = new SecureRandom();
        random.nextBytes(ivKey);
        saveIVKey(ivKey, dataVaultID);

        // The vault is left unlocked with all three keys in memory, which migrateData and the
        // char[] unlock rely on.
        retryEncryptionKey = deriveEncryptionKey(
                (dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltKey, ITCOUNT);
        valueEncryptionKey = deriveEncryptionKey(password, saltValue, ITCOUNT);
        dbKeyEncryptionKey = deriveEncryptionKey(password, saltKey, ITCOUNT);
        defaultPasscodeUsed = (password == null);
        // This VersionNumber row is what isValidDBKeyEncryptionKey looks for, so it must be
        // written under the name key before any unlock can succeed.
        setConfigLong("VersionNumber", 2);
        // The RetryLimit row is written now so that isRetryLimitKey finds it on the next load and
        // no legacy conversion is attempted.
        setConfigLong("RetryLimit", 0);
        
        try {
            // The key-generation marker tells later unlocks to skip the legacy iteration count.
            setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new DataVaultException(
                    "Error during setting key generation value.",
                    2, e);
        }
        setLastPasswordResetTime();
        setLastUnlockTime();
        // The caller's password array is zeroed here, including when reached through migrateData.
        cleanPassword(password);
    }

    // --------
    // utility
    // --------

    private static SecretKeySpec deriveEncryptionKey(final char[] password, byte[] saltBytes, int iterationCount) throws DataVaultException {
        // PBKDF2 with a 256-bit output gives an AES-256 key. The same password and salt always
        // produce the same key, which is what makes unlock checks by lookup possible.
        SecretKeySpec retVal = null;

        if (saltBytes == null)
            throw new IllegalArgumentException("Salt must not be null.");

        long start = System.currentTimeMillis();
        int dkLen = 256;

        SecretKey secretKey;
        try {
            char[] chars = null;
            // A null or empty password uses the salt bytes cast to chars as the password, so a
            // default-password key depends only on the stored salt. The cast sign-extends, so byte
            // -1 becomes the char U+FFFF.
            if( password != null && password.length != 0 )
                chars = password;
            else {
                chars = new char[saltBytes.length];
                for(int i=0;i<saltBytes.length;i++)
                    chars[i] = (char)saltBytes[i];
            }
            // use salt as password if there's no password
            PBEKeySpec keySpec = new PBEKeySpec(chars, saltBytes, iterationCount, dkLen);
            secretKey = secretKeyFactory.generateSecret(keySpec);
            // This clears the spec's own copy of the characters; the caller's array is left for
            // cleanPassword.
            keySpec.clearPassword();
        }
        catch (InvalidKeySpecException e) {
            throw new DataVaultException("Key could not be generated", 0, e);
        }
        long end = System.currentTimeMillis();
        retVal = new SecretKeySpec(secretKey.getEncoded(), "AES");

        // The timing is logged only for the slower legacy count, which runs only during migration
        // checks.
        if( iterationCount == ITCOUNT_LEGACY )
            Log.w("PRIVATEDATAVAULT", "deriveEncryptionKey: " + iterationCount + " --- " + (end - start) + " ms");

        return retVal;
    }

    private static byte[] loadSalt(String vaultID, boolean isSaltKey) {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        // The salt rows use plain fixed names, not encrypted ones, and a missing row yields null.
        String dbKeyName = isSaltKey ? "saltK" : "saltV";
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase od = PrivateVaultDatabase.getInstance(context);
            Cursor curs =
                    od.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, dbKeyName },
                            null, null, null);
            try {
                boolean exist = curs.moveToFirst();
                if (!exist) return null;
                // The column is looked up by name, though the query selects only item_value.
                return curs.getBlob(curs.getColumnIndex("item_value"));
            }
            finally {
                curs.close();
            }
        }
    }

    private void saveSalt(byte[] saltBytes, String vaultID, boolean isSaltKey) {
        String dbKeyName = isSaltKey ? "saltK" : "saltV";
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            ContentValues cv = new ContentValues();
            cv.put("item_value", saltBytes);
            // Update-or-insert keeps one salt row per vault and kind; modifyPassword overwrites
            // the name salt this way.
            if (0 == db.getDb().update("DATA_VAULT_2", cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[] { vaultID, dbKeyName })) {
                cv.put("vault_id", vaultID);
                cv.put("item_key", dbKeyName);
                cv.put("is_config", 1);
                db.getDb().insert("DATA_VAULT_2", null, cv);
            }
        }
    }

    private static byte[] loadIVKey(String vaultID) {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase od = PrivateVaultDatabase.getInstance(context);
            Cursor curs =
                    od.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, "ivKey" },
                            null, null, null);
            try {
                boolean exist = curs.moveToFirst();
                if (!exist) return null;
                // A missing row returns null. ivKey is then null, and the next name encryption
                // fails inside the try and is rethrown as a DataVaultException.
                return curs.getBlob(curs.getColumnIndex("item_value"));
            }
            finally {
                curs.close();
            }
        }
    }

    private void saveIVKey(byte[] ivKey, String vaultID) {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            ContentValues cv = new ContentValues();
            cv.put("item_value", ivKey);
            // Update-or-insert keeps a single ivKey row per vault.
            if (0 == db.getDb().update("DATA_VAULT_2", cv, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[] { vaultID, "ivKey" })) {
                cv.put("vault_id", vaultID);
                cv.put("item_key", "ivKey");
                cv.put("is_config", 1);
                db.getDb().insert("DATA_VAULT_2", null, cv);
            }
        }
    }

    private byte[] encrypt(byte[] plainText, SecretKey encryptionKey) throws DataVaultException {
        // A null key means the vault is locked, so code 8 is thrown before the null check on the
        // data; null plaintext then returns null.
        if (encryptionKey == null) throw new DataVaultException("Vault is locked", 8);
        if (plainText == null) return null;
        try {
            byte[] initializationVector = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(initializationVector);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);


            // The digest string is appended to the plaintext before encryption, and decrypt
            // expects it to fill the last 64 bytes. For a 10-byte value, the input is 74 bytes,
            // padding brings it to 80, and the stored blob is 96 bytes including the IV.
            byte[] digest = calculateSHA256(plainText).getBytes("UTF-8");

            byte[] input = new byte[plainText.length + digest.length];
            System.arraycopy(plainText, 0, input, 0 , plainText.length);
            System.arraycopy(digest, 0, input, plainText.length , digest.length);

            byte[] encrypted;
            synchronized (aesCBCCipher) {
                aesCBCCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParameterSpec);
                encrypted = aesCBCCipher.doFinal(input);
            }

            // The random IV is stored in the first 16 bytes, so decrypt can read it back without
            // any per-row IV column.
            byte[] result = new byte[initializationVector.length + encrypted.length];
            System.arraycopy(initializationVector, 0, result, 0, 16);
            System.arraycopy(encrypted, 0, result, 16, encrypted.length);

            return result;
        }
        catch (Exception e) {
            // Every failure here, including cipher errors, becomes code 7.
            throw new DataVaultException(e.getMessage(), 7,e);
        }
    }

    @Override
    public byte[] encrypt(byte[] plainBytes) {
        // The external key is not derived from the password, so these blobs stay readable after a
        // password change; the first call needs an unlocked vault to load or create the key.
        SecretKey extEncKey = getExtEncryptionKey();
        return encrypt(plainBytes, extEncKey);
    }

    @Override
    public byte[] decrypt(byte[] cipherBytes) {
        SecretKey extEncKey = getExtEncryptionKey();
        return decrypt(cipherBytes, extEncKey);
    }

    @Override
    public void encrypt(final InputStream unencryptedStream, final OutputStream encryptedStream,
            final EncrypDecryptListener listener) throws DataVaultException {
        if (unencryptedStream == null) {
            throw new DataVaultException("invalid unencryptedStream", 4);
        }
        if (encryptedStream == null) {
            throw new DataVaultException("invalid encryptedStream", 4);
        }

        // The key is fetched on the calling thread, so a locked vault fails here synchronously
        // rather than inside the worker thread.
        final SecretKey extEncKey = getExtEncryptionKey();

        // The work runs on a new thread and this method returns at once. The listener is called on
        // that thread, and neither stream is closed.
        Thread backGroundthread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[32768];
                byte[] encryptedChunk;
                int currentChunkLength;
                try {
                    // read the first chunk
                    currentChunkLength = unencryptedStream.read(buffer);
                    // Each read becomes one self-contained chunk with its own IV and digest. A
                    // full 32768-byte read becomes 32864 encrypted bytes (32768 + 64 digest,
                    // padded to 32848, plus the 16-byte IV). A short read just makes a smaller
                    // chunk.
                    while (currentChunkLength > 0) {
                        // If the current chunk is not equals to the buffersize we copy it's content to another
                        // array and encrypt that array
                        if (currentChunkLength < 32768) {
                            byte[] toEncrypt = Arrays.copyOf(buffer, currentChunkLength);
                            encryptedChunk = encrypt(toEncrypt, extEncKey);
                        } else {
                            // the current is equals to the buffer size we can encrypt
                            encryptedChunk = encrypt(buffer, extEncKey);
                        }

                        int length = encryptedChunk.length;

                        // Each chunk is preceded by its length as a 4-byte big-endian int, which
                        // decrypt reads to know how many bytes to take next.
                        new DataOutputStream(encryptedStream).writeInt(length);
                        encryptedStream.write(encryptedChunk);
                        currentChunkLength = unencryptedStream.read(buffer);
                    }

                    // Success is reported once read returns -1 or 0.
                    listener.onSucces(unencryptedStream, encryptedStream);

                } catch (IOException e) {
                    DataVaultException exception = new DataVaultException("Error during reading stream to encrypt",
                            6, e);
                    listener.onFailure(unencryptedStream, encryptedStream, exception);
                } catch (DataVaultException e) {
                    listener.onFailure(unencryptedStream, encryptedStream, e);
                }
            }
        });
        backGroundthread.start();
      }

    private SecretKey  getExtEncryptionKey(){
        synchronized (lockObject) {
            // The key is loaded or created once per instance and kept in the field afterwards.
            if(extEncryptionKey == null){
                byte[] extKey = getValue(DBKEY_EXTERNALKEY);

                // On first use there is no stored key, so a random one is generated and saved as
                // an ordinary binary value. reEncryptDB then carries it through later password
                // changes like any other value.
                if(extKey == null){
                    extEncryptionKey = generateExtEncryptionKey();
                    setValue(DBKEY_EXTERNALKEY, extEncryptionKey.getEncoded());
                }else{
                    extEncryptionKey = new SecretKeySpec(extKey, 0, extKey.length, "AES");
                }
            }
        }

        return  extEncryptionKey;
    }

    private SecretKeySpec generateExtEncryptionKey() {
        SecretKeySpec retVal = null;
        // The salt and the password are both 32 random bytes, so the derived key does not depend
        // on the user's password.
        byte[] salt = new byte[32];
        SecureRandom randomSalt = new SecureRandom();
        randomSalt.nextBytes(salt);

        byte[] password = new byte[32];
        SecureRandom randomPasswprd = new SecureRandom();
        randomPasswprd.nextBytes(password);

        try {
            // Decoding random bytes as UTF-8 replaces invalid sequences, and the resulting
            // characters are fed to PBKDF2 to give a 256-bit AES key.
            retVal = deriveEncryptionKey(new String(password, "UTF-8").toCharArray(), salt, ITCOUNT);
        } catch (UnsupportedEncodingException e) {
            Log.e("PrivateDataVault", e.getMessage(), e);
        }
        return retVal;
    }


    @Override
    public void decrypt(final InputStream encryptedStream, final OutputStream unencryptedStream,
            final EncrypDecryptListener listener) throws DataVaultException {

        if (unencryptedStream == null) {
            throw new DataVaultException("invalid unencryptedStream", 4);
        }
        if (encryptedStream == null) {
            throw new DataVaultException("invalid encryptedStream", 4);
        }

        // As with encrypt, the key is fetched before the worker starts, so a locked vault fails
        // synchronously.
        final SecretKey extEncKey = getExtEncryptionKey();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream dataInputStream = new DataInputStream(encryptedStream);
                    while (true) {
                        byte[] buffer;
                        int length;
                        try {
                            // An EOFException exactly at a length prefix means the stream ended
                            // cleanly between chunks.
                            length = dataInputStream.readInt();
                        } catch (EOFException eof) {
                            break;
                        }
                        buffer = new byte[length];
                        // A stream that ends in the middle of a chunk makes readFully throw; the
                        // outer catch reports that as code 6.
                        dataInputStream.readFully(buffer);

                        // A chunk with a wrong key or altered bytes fails the digest check, and
                        // the resulting DataVaultException goes to onFailure.
                        byte[] decryptedChunk = decrypt(buffer, extEncKey);
                        unencryptedStream.write(decryptedChunk);
                    }
                    listener.onSucces(encryptedStream, unencryptedStream);
                } catch (IOException e) {
                    DataVaultException exception = new DataVaultException("Error during reading stream to decrypt",
                            6, e);
                    listener.onFailure(encryptedStream, unencryptedStream, exception);
                } catch (DataVaultException e) {
                    listener.onFailure(encryptedStream, unencryptedStream, e);
                }
            }
        };
        Thread backGroundthread = new Thread(runnable);
        backGroundthread.start();
    }

    private byte[] encryptDBKey(byte[] plainText, SecretKey encryptionKey) throws DataVaultException {
        if (encryptionKey == null)
            throw new DataVaultException("Vault is locked", 8);
        if (plainText == null) return null;
        try {
            // The fixed per-vault IV makes the output depend only on the name and the key. For
            // example, any name of up to 15 encoded bytes encrypts to one 16-byte block that is
            // the same on every call.
            IvParameterSpec ivParameterSpec =  new IvParameterSpec(ivKey);

            synchronized (aesCBCCipher) {
                aesCBCCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParameterSpec);
                return aesCBCCipher.doFinal(plainText);
            }
        }
        catch (Exception e) {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
    }

    private boolean isValidDBKeyEncryptionKey(SecretKey dbKeyEncryptionKey) throws DataVaultException {
        synchronized (lockObject) {
            // Only the presence of this row is checked, not its value; a key finds it exactly when
            // it is the key the row was written with. A null key makes encryptDBKey throw code 8.
            String dbKey = byteArrayToHashKey(encryptDBKey(encodeString("VersionNumber"), dbKeyEncryptionKey));
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            Cursor curs =
                    db.getDb().query("DATA_VAULT_2", new String[] { "item_value" },
                            "vault_id = ? and item_key = ? and is_config = 1",
                            new String[] { dataVaultID, dbKey }, null, null, null);
            try {
                if (!curs.moveToFirst()) return false;
                return true;
            }
            finally {
                curs.close();
            }
        }
    }

    private boolean hasPasswordExpired() throws DataVaultException {
        DataVault.DVPasswordPolicy passwordPolicy = internalGetPasswordPolicy(false);
        // An allowed default password never expires.
        if( passwordPolicy.getIsDefaultPasswordAllowed() && defaultPasscodeUsed )
            return false;
        // A PasswordTimeout of 0 means passwords never expire.
        long expirationTimeout = getConfigLong("PasswordTimeout", 0, false);
        if (expirationTimeout > 0) {
            long now = new Date().getTime();
            long lastReset = getConfigLong("LastPasswordResetTime", 0, false);
            // A reset time in the future locks the vault and reports the password as expired.
            if( lastReset > now ) {
                lock();
                return true;
            }

            int secondToMillseconds = 1000;
            int minuteToSeconds = 60;
            int hourToMinutes = 60;
            int dayToHours = 24;

            // The timeout is in days, and the product is computed in long because
            // expirationTimeout is a long. For example, 30 days gives 2,592,000,000 ms.
            if ((now - lastReset) >
                    (expirationTimeout * dayToHours * hourToMinutes * minuteToSeconds * secondToMillseconds)) {
                return true;
            }
        }
        return false;
    }

    private byte[] decrypt(byte[] cipherText, SecretKey encryptionKey) throws DataVaultException {
        try {
            if (encryptionKey == null) throw new DataVaultException("Vault is locked", 8);
            if (cipherText == null) return null;

            byte[] initializationVector = new byte[16];
            // A blob shorter than 16 bytes makes this array size negative; like every failure in
            // this method, that ends up as code 6.
            byte[] encryptedBytes = new byte[cipherText.length - 16];

            System.arraycopy(cipherText, 0 , initializationVector, 0, 16);
            System.arraycopy(cipherText, 16 , encryptedBytes, 0, encryptedBytes.length);

            IvParameterSpec ivParameterSpec =  new IvParameterSpec(initializationVector);

            byte[] decrypted;
            synchronized (aesCBCCipher) {
                aesCBCCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ivParameterSpec);
                decrypted = aesCBCCipher.doFinal(encryptedBytes);
            }


            byte[] data = null;

            /* validate the data */
            if (decrypted.length < 64) {
                throw new DataVaultException("No hash code in data record!", 0);
            }

            byte[] hash = new byte[64];
            data = new byte[decrypted.length-64];
            System.arraycopy(decrypted, decrypted.length-64, hash, 0 , 64);
            System.arraycopy(decrypted, 0, data, 0 , decrypted.length-64);

            String hashCalc = calculateSHA256(data);
            String hashRead = new String (hash, "UTF-8");
            // A mismatch between the stored and the recomputed digest means the data or key is
            // wrong, even when the padding happened to decode.
            if (!hashCalc.equals(hashRead)) {
                throw new DataVaultException("Corrupt data record!", 0);
            }

            return data;
        }
        catch (Exception e) {
            // Every exception is rewrapped with code 6, including the code 8 "Vault is locked" and
            // code 0 digest errors thrown inside this try.
            throw new DataVaultException(e.getMessage(), 6,e);
        }
    }

    private byte[] decryptDBKey(byte[] cipherText, SecretKey encryptionKey) throws DataVaultException {
        try {
            if (encryptionKey == null)
                throw new DataVaultException("Vault is locked", 8);
            if (cipherText == null) return null;

            // The same fixed IV as encryptDBKey is used, so this exactly reverses it for names
            // read back from item_key.
            IvParameterSpec ivParameterSpec =  new IvParameterSpec(ivKey);

            synchronized (aesCBCCipher) {
                aesCBCCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ivParameterSpec);
                return aesCBCCipher.doFinal(cipherText);
            }
        }
        catch (Exception e) {
            // Wrong keys and malformed names both surface here as code 6.
            throw new DataVaultException(e.getMessage(), 6,e);
        }
    }

    /**
     *  Helper method to get Shared Prefs corresponding to Password Policy
     */
    private static SharedPreferences getPasswordPolicyPrefs() {
        // Mode 0 opens a preferences file private to the app.
        return context.getSharedPreferences(PASSWORD_POLICY_PREFS, 0);
    }

    /**
     *  Helper method to save input DV Password Policy to Shared Preferences
     *      Only one Password Policy is supported for one app
     */
    private static void savePasswordPolicyToPrefs(DVPasswordPolicy passwordPolicy) {
        // The whole policy is stored as one JSON string under one key, so each save replaces the
        // previous policy.
        SharedPreferences prefs = getPasswordPolicyPrefs();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(passwordPolicy);
        prefsEditor.putString(PASSWORD_POLICY_PREFS_KEY, json);
        // commit writes synchronously, so the copy is on disk before the caller continues.
        prefsEditor.commit();
    }

    /**
     *  Helper method to get DVPasswordPolicy object from Shared Preferences
     *      Only one Password Policy is supported for one app
     */
    private static DVPasswordPolicy getPasswordPolicyFromPrefs() {
        SharedPreferences prefs = getPasswordPolicyPrefs();
        Gson gson = new Gson();
        // An absent entry reads as the empty string, and the caller treats a null result as "no
        // stored policy".
        String json = prefs.getString(PASSWORD_POLICY_PREFS_KEY, "");
        DVPasswordPolicy passwordPolicy = gson.fromJson(json, DVPasswordPolicy.class);
        return passwordPolicy;
    }

    /**
     *  Helper method to clear DV Password Policy in Shared Preferences upon Data Vault deletion
     */
    private static void clearPasswordPolicyPrefs() {
        SharedPreferences prefs = getPasswordPolicyPrefs();
        // Every entry in the policy preferences file is removed, not only the policy key.
        prefs.edit().clear().commit();
    }
}
