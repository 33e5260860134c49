package com.sybase.persistence;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.version.datavaultlib.ComponentVersion;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An encrypted data storage for secrets and settings, protected by a password.
 * <p>
 * A password policy can be associated specifying password length, quality, expiration, lock timeout and retry
 * limit requirements.
 * <p>
 * The static methods delegate to the shared vault implementation.
 */
public abstract class DataVault {

    /***************************************
     * STATIC DECLARATIONS
     ***************************************/

    // encryption-related
    protected static final int EXT_MAX_CHUNK_SIZE = 32768;

    // password-related
    protected static final byte[] PASSWORD_CHECK_VALUE;
    /**
     * The retry-count password and salt are fixed strings. Changing either one would make stored
     * retry counts unreadable.
     */
    protected static final String PASSWORD_FOR_RETRY_COUNTS = "{DDB45DB3-2637-4dd1-9031-00113148FE44}";
    protected static final String SALT_FOR_RETRY_COUNTS = "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}";

    // initialization vector (16 bytes)
    protected static final byte[] m_abInitializationVectorStart;
    /**
     * This must match the length of m_abInitializationVectorStart, which is 16 bytes, the AES
     * block size.
     */
    protected static final int IV_SIZE = 16;

    // names for vault properties
    protected static final String NAME_LAST_UNLOCK_TIME = "LastUnlockTime";
    protected static final String NAME_RETRY_LIMIT = "RetryLimit";
    protected static final String NAME_RETRY_COUNT = "RetryCount";
    protected static final String NAME_LOCK_TIMEOUT = "LockTimeout";
    protected static final String NAME_CHECK_VALUE = "CheckValue";
    protected static final String NAME_PASSWORD_TIMEOUT = "PasswordTimeout";
    protected static final String NAME_LAST_PASSWORD_RESET_TIME = "LastPasswordResetTime";
    protected static final String NAME_VERSION_NUMBER = "VersionNumber";

    // names for password policy
    protected static final String NAME_PASSWORD_POLICY_ENABLED = "PasswordPolicyEnabled";
    protected static final String NAME_DEFAULT_PASSWORD_ALLOWED = "DefaultPasswordAllowed";
    protected static final String NAME_MIN_LENGTH = "MinLength";
    protected static final String NAME_HAS_DIGITS = "HasDigits";
    protected static final String NAME_HAS_UPPER = "HasUpper";
    protected static final String NAME_HAS_LOWER = "HasLower";
    protected static final String NAME_HAS_SPECIAL = "HasSpecial";
    protected static final String NAME_MIN_UNIQUE_CHARS = "MinUniqueChars";

    // fingerprint
    protected static final String NAME_FINGERPRINT_ALLOWED = "FingerprintAllowed";

    // names for salt, initialization vector and key generation
    protected static final String NAME_SALT_KEY = "saltK";
    protected static final String NAME_SALT_VALUE = "saltV";
    protected static final String NAME_IV_KEY = "ivKey";
    /**
     * These property names are stored keys. Renaming any of them would stop existing vaults from
     * finding their values.
     */
    protected static final String NAME_KEY_GENERATION_FLAG = "KeyAKiraly";
    protected static final String NAME_KEY_GENERARION_VALUE = "ocsibacsi";

    // error messages
    protected static final String ERR_MSG_INVALID_CREDENTIALS = "Invalid Credentials";
    protected static final String ERR_MSG_VAULT_IS_LOCKED = "Vault is locked";
    protected static final String ERR_MSG_KEY_CHANGE_LOCKED = "Credentials have changed. Vault is now locked.";
    protected static final String ERR_MSG_VAULT_DOES_NOT_EXIST = "Vault does not exist";
    protected static final String ERR_MSG_VAULT_DELETED = "Vault deleted";
    protected static final String ERR_MSG_VAULT_EXISTS = "Vault already exists";
    protected static final String ERR_MSG_BAD_NAME = "Name argument may not be empty or null";
    protected static final String ERR_MSG_BAD_VALUE = "Numeric argument may not be negative";
    protected static final String ERR_MSG_CONTENT_PROVIDER_NOT_INSTALLED = "Content provider not installed";
    protected static final String ERR_MSG_BAD_PARAMETER = "Invalid parameter";
    protected static final String ERR_MSG_BAD_CONTEXT = "Context not initialized";
    protected static final String ERR_MSG_INCOMPATIBLE_PASSWORD = "Password Violates set password policy";
    protected static final String ERR_MSG_VAULT_PASSWORD_EXPIRED =
                                                                   "Your password has expired. Please change your password";
    protected static final String ERR_MSG_PASSWORD_EXPIRED = "Password has expired.";
    protected static final String ERR_MSG_TYPE_NOT_STRING = "Value is not of the requested type";
    protected static final String ERR_MSG_KEY_GENERATION_FAILED = "Key could not be generated";


    // password policy defaults
    protected static final boolean PP_DEFAULT_NULL_PASS_ALLOWED = true;
    protected static final int PP_DEFAULT_MIN_LENGTH = 0;
    protected static final boolean PP_DEFAULT_REQUIRES_DIGIT = false;
    protected static final boolean PP_DEFAULT_REQUIRES_UPPER = false;
    protected static final boolean PP_DEFAULT_REQUIRES_LOWER = false;
    protected static final boolean PP_DEFAULT_REQUIRES_SPECIAL = false;
    protected static final int PP_DEFAULT_EXPIRATION_DAYS = 0;
    protected static final int PP_DEFAULT_MIN_UNIQUE_CHARS = 0;
    protected static final int PP_DEFAULT_LOCK_TIMEOUT = 0;
    protected static final int PP_DEFAULT_RETRY_LIMIT = 0;
    protected static final boolean PP_DEFAULT_FINGERPRINT_ENABLED = true;


    // integer defaults
    protected static final int DEFAULT_VERSION_NUMBER = 1;
    protected static final int DEFAULT_LOCK_TIMEOUT = 0; // disabled by default
    protected static final int DEFAULT_LAST_UNLOCK = 0; // vault not unlocked by default
    protected static final int DEFAULT_LAST_PASSWORD_RESET = 0; // no password reset time by default
    protected static final int DEFAULT_RETRY_COUNT = 0;
    protected static final String DV_STRING_ENCODING = "UTF-8";

    // data types stored inside the vault
    public static final int DV_DATA_TYPE_UNKNOWN = 0;
    /**
     * The config type is protected, so callers only ever see the unknown, string and binary data
     * types.
     */
    protected static final int DV_DATA_TYPE_CONFIG = 1;
    public static final int DV_DATA_TYPE_STRING = 2;
    public static final int DV_DATA_TYPE_BINARY = 3;

    static {
        // log that we are here
        Log.i("com.sybase.persistence.DataVault", ComponentVersion.getAllInfo());

        // password check value from a hard-coded string
        byte[] PCV;
        try {
            // The check value is the UTF-8 bytes of this fixed string, so its length equals the
            // string's character count, which is 38.
            PCV = "{32106045-CE45-4c9f-A0D4-DB645755D697}".getBytes(DV_STRING_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this branch is not expected to
            // run. It turns a checked exception into the unchecked vault exception.
            throw new DataVaultException("Error during initializing password check value",
                    DataVaultException.UNKNOWN, e);
        }
        // NEVER UPDATE THIS FIELD! Changing it renders existing DataVaults broken!
        PASSWORD_CHECK_VALUE = PCV;

        // all-zero starting initialization vector
        m_abInitializationVectorStart = new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                   0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    // structure used to interface with the client

    /**
     * DVPasswordPolicy class. Describes the password policy of a vault.
     */
    public static class DVPasswordPolicy {

        // default values for the DVPasswordPolicy
        private boolean isDefaultPasswordAllowed = true;
        private int minLength = 0;
        private boolean hasDigits = false;
        private boolean hasUpper = false;
        private boolean hasLower = false;
        private boolean hasSpecial = false;
        private int expirationDays = 0;
        private int minUniqueChars = 0;
        private int lockTimeout = 0;
        private int retryLimit = 0;
        private boolean fingerprintEnabled = true;

        /**
         * This returns true only when every field holds its initial value. A newly constructed
         * policy is therefore the default policy.
         */
        public boolean isDefaultPasswordPolicy() {
            boolean isDefault = false;

            // Any field added to the policy must also be checked here and in compares, or two
            // different policies will be treated as equal.
            if (isDefaultPasswordAllowed &&
                minLength == 0 &&
                !hasDigits &&
                !hasUpper &&
                !hasLower &&
                !hasSpecial &&
                expirationDays == 0 &&
                minUniqueChars == 0 &&
                lockTimeout == 0 &&
                retryLimit == 0 &&
                fingerprintEnabled) {

                isDefault = true;
            }

            return isDefault;
        }

        /**
         * Compares two password policies for equality
         *
         * @param dvPasswordPolicy the password policy to compare with
         * @return true if they contain the same values, false otherwise.
         */
        public boolean compares(DVPasswordPolicy dvPasswordPolicy) {
            // This throws a NullPointerException when the argument is null. It compares every
            // field and ignores object identity.
            boolean isTheSame = false;

            if (isDefaultPasswordAllowed == dvPasswordPolicy.getIsDefaultPasswordAllowed() &&
                minLength == dvPasswordPolicy.getMinLength() &&
                hasDigits == dvPasswordPolicy.getHasDigits() &&
                hasUpper == dvPasswordPolicy.getHasUpper() &&
                hasLower == dvPasswordPolicy.getHasLower() &&
                hasSpecial == dvPasswordPolicy.getHasSpecial() &&
                expirationDays == dvPasswordPolicy.getExpirationDays() &&
                minUniqueChars == dvPasswordPolicy.getMinUniqueChars() &&
                lockTimeout == dvPasswordPolicy.getLockTimeout() &&
                retryLimit == dvPasswordPolicy.getRetryLimit() &&
                fingerprintEnabled == dvPasswordPolicy.getFingerprintEnabled()) {

                isTheSame = true;
            }

            return isTheSame;
        }

        /**
         * Set if default passwords are allowed by the password policy.
         *
         * @param value true if allowed
         */
        public void setIsDefaultPasswordAllowed(boolean value) {
            isDefaultPasswordAllowed = value;
        }

        /**
         * Get if default passwords are allowed
         *
         * @return true if allowed by policy
         */
        public boolean getIsDefaultPasswordAllowed() {
            return isDefaultPasswordAllowed;
        }

        /**
         * Set minimum password length allowed.
         *
         * @param value minimum length
         */
        public void setMinLength(int value) {
            minLength = value;
        }

        /**
         * Get the minimum password length allowed
         *
         * @return the minimum length
         */
        public int getMinLength() {
            return minLength;
        }

        /**
         * Set if the password must have digits.
         *
         * @param value true if digits required otherwise false
         */
        public void setHasDigits(boolean value) {
            hasDigits = value;
        }

        /**
         * Get if the password must have digits
         *
         * @return true if must have digits
         */
        public boolean getHasDigits() {
            return hasDigits;
        }

        /**
         * Set if the password must have upper case characters.
         *
         * @param value true if upper case characters required otherwise false
         */
        public void setHasUpper(boolean value) {
            hasUpper = value;
        }

        /**
         * Get if the password must have upper case characters
         *
         * @return true if the password must have upper case characters
         */
        public boolean getHasUpper() {
            return hasUpper;
        }

        /**
         * Set if the password must have lower case characters.
         *
         * @param value true if lower case characters required otherwise false
         */
        public void setHasLower(boolean value) {
            hasLower = value;
        }

        /**
         * Get if the password must have lower case characters
         *
         * @return true if the password must have lower case characters
         */
        public boolean getHasLower() {
            return hasLower;
        }

        /**
         * Set if the password must have special characters.
         *
         * @param value true if special characters required otherwise false
         */
        public void setHasSpecial(boolean value) {
            hasSpecial = value;
        }

        /**
         * Get if the password must have special characters
         *
         * @return true if the password must have special characters.
         */
        public boolean getHasSpecial() {
            return hasSpecial;
        }

        /**
         * Set expiration days specified by password policy.
         *
         * @param value number of days
         */
        public void setExpirationDays(int value) {
            expirationDays = value;
        }

        /**
         * Get the expiration days
         *
         * @return number of days
         */
        public int getExpirationDays() {
            return expirationDays;
        }

        /**
         * Set the minimum unique characters required specified by password policy
         *
         * @param value minimum number of unique characters
         */
        public void setMinUniqueChars(int value) {
            minUniqueChars = value;
        }

        /**
         * Get the minimum number of unique characters allowed in password specified by password policy
         *
         * @return minimum number of unique characters
         */
        public int getMinUniqueChars() {
            return minUniqueChars;
        }

        /**
         * Set the lock timeout specified by password policy
         *
         * @param value the lock timeout
         */
        public void setLockTimeout(int value) {
            lockTimeout = value;
        }

        /**
         * Get the lock timeout interval specified by password policy
         *
         * @return the lock timeout
         */
        public int getLockTimeout() {
            return lockTimeout;
        }

        /**
         * Set the retry limit specified by password policy
         *
         * @param value maximum number of retries
         */
        public void setRetryLimit(int value) {
            retryLimit = value;
        }

        /**
         * Get the number of retries allowed
         *
         * @return maximum number of retries
         */
        public int getRetryLimit() {
            return retryLimit;
        }

        /**
         * Enable or disable the use of fingerprint as a password alternative as specified by password policy
         *
         * @param value true if enable, false otherwise
         */
        public void setFingerprintEnabled(boolean value) {
            fingerprintEnabled = value;
        }

        /**
         * Get whether this password policy allows fingerprint authentication or not.
         *
         * @return true if fingerprint authentication is allowed, false otherwise.
         */
        public boolean getFingerprintEnabled() {
            return fingerprintEnabled;
        }

    }

    /**
     * This holds a stored item's name and its DV_DATA_TYPE_* code. The type defaults to 0, which
     * is DV_DATA_TYPE_UNKNOWN.
     */
    public static class DVDataName {
        private String name;
        private int type;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

    }

    // static entry points delegating to SharedDataVault

    /**
     * Initialize the data vault API.
     *
     * @param oContext context
     * @throws DataVaultException if there is any failure
     */
    public static void init(Context oContext) throws DataVaultException {
        // Call this before any other static method, because each one delegates to the shared
        // implementation.
        SharedDataVault.init(oContext);
    }

    /*
     * Deprecated in favor of createVault(String, char[]); the salt is ignored.
     */
    @Deprecated
    public static DataVault createVault(String sDataVaultID, String sPassword, String sSalt)
            throws DataVaultException {
        // call new API
        return createVault(sDataVaultID, sPassword.toCharArray());
    }

    /**
     * Creates a new vault instance that is protected by the password specified.
     *
     * @param sDataVaultID the name of the vault to create.
     * @param sPassword    the password that will be used to protect the vault
     * @return the DataVault instance
     * @throws DataVaultException if there is any failure
     */
    public static DataVault createVault(String sDataVaultID, char[] sPassword)
            throws DataVaultException {
        // The password is passed as a char array so that the caller can clear it after the call.
        return SharedDataVault.createVault(sDataVaultID, sPassword);
    }

    /**
     * Open the data vault with the specified ID.
     *
     * @param dataVaultID the data vault to open
     * @return return the data vault object
     * @throws DataVaultException  in case of any error
     */
    public static DataVault getVault(String dataVaultID)
            throws DataVaultException {
        return SharedDataVault.getVault(dataVaultID);
    }

    /**
     * Deletes a vault
     *
     * @param sVaultId   the ID of the vault that should be deleted.
     * @throws DataVaultException if there is any failure
     */
    public static void deleteVault(String sVaultId)
            throws DataVaultException {
        SharedDataVault.deleteVault(sVaultId);
    }

    /**
     * Tells the caller if the Vault by given name exists or not.
     *
     * @param sVaultId name of the vault
     * @return true if the vault exists, false if the vault does not exist.
     */
    public static boolean vaultExists(String sVaultId) throws DataVaultException {
        return SharedDataVault.vaultExists(sVaultId);
    }

    /****************************************************************
     *  Common interface (public and protected)
     ****************************************************************/

    /**
     * Verifies the credentials against the vault. If they match, the vault is unlocked and it can be queried.
     *
     * @param sPassword the password of the data vault.
     * @param sSalt     the salt
     * @throws DataVaultException if there is any failure
     */
    @Deprecated
    public abstract void unlock(String sPassword, String sSalt)
            throws DataVaultException;

    /**
     * Verifies the credentials against the vault. If they match, the vault is unlocked and it can be queried.
     *
     * @param sPassword the password of the data vault.
     * @throws DataVaultException if there is any failure
     */
    public abstract void unlock(char[] sPassword)
            throws DataVaultException;

    /**
     * Locks the Vault.
     */
    public abstract void lock () throws DataVaultException;

    /**
     * Queries the vault and returns TRUE if the vault is Locked and false if it is Unlocked.
     */
    public abstract boolean isLocked() throws DataVaultException;

    /**
     * If the Vault has a timeout, this resets the timeout
     */
    public abstract void resetLockTimeout() throws DataVaultException;

    /**
     * Changes the password for the data in the vault.
     *
     * @param sOldPassword the current password
     * @param sNewPassword the new password
     * @throws DataVaultException if there is any failure
     */
    @Deprecated
    public abstract void changePassword(String sOldPassword, String sNewPassword)
            throws DataVaultException;

    /**
     * Changes the password for the data in the vault.
     *
     * @param sPassword  the new password
     * @throws DataVaultException if there is any failure
     */
    public abstract void modifyPassword(char[] sPassword)
            throws DataVaultException;

    /**
     * Changes the password for the data in the vault.
     *
     * @param sOldPassword the current password
     * @param sOldSalt     the current salt
     * @param sNewPassword the new password
     * @param sNewSalt     the new salt
     * @throws DataVaultException if there is any failure
     */
    @Deprecated
    public abstract void changePassword(String sOldPassword, String sOldSalt, String sNewPassword,
                                        String sNewSalt)
            throws DataVaultException;

    /**
     * Changes the password for the data in the vault.
     *
     * @param sOldPassword the current password
     * @param sNewPassword the new password
     * @throws DataVaultException if there is any failure
     */
    public abstract void modifyPassword(char[] sOldPassword,
                                        char[] sNewPassword)
            throws DataVaultException;

    /**
     * Associate a password policy with this data vault.
     *
     * @param dvPasswordPolicy the password policy object.
     * @throws DataVaultException if there is any failure
     */
    public abstract void setPasswordPolicy(DVPasswordPolicy dvPasswordPolicy)
            throws DataVaultException;

    /**
     * Get the password policy associated with this data vault.
     *
     * @return the password policy
     */
    public abstract DVPasswordPolicy getPasswordPolicy()
            throws DataVaultException;

    /**
     * Tells the client if it is using or has been using the default password.
     * @return True if the vault is or has been unlocked using the default password.
     */
    public abstract boolean isDefaultPasswordUsed();

    // Data storage methods

    /**
     * Sets a named binary value in the vault.
     *
     * @param sName   the name of the new value.
     * @param abValue the new binary value
     * @throws DataVaultException if there is any failure
     */
    public abstract void setValue(String sName, byte[] abValue)
            throws DataVaultException;

    /**
     * Gets the value previously set with setValue
     *
     * @param sName the name of the value to get
     * @return the binary data stored.
     * @throws DataVaultException if there is any failure
     */
    public abstract byte[] getValue(String sName)
            throws DataVaultException;

    /**
     * Sets a named string in the vault.
     *
     * @param sName   the name of the new value.
     * @param sValue  the new string value
     * @throws DataVaultException if there is any failure
     */
    public abstract void setString(String sName, String sValue)
            throws DataVaultException;

    /**
     * Gets the string for the value previously set by setString
     *
     * @param sName the name of the string to get
     * @return the string that was saved
     * @throws DataVaultException if there is any failure
     */
    public abstract String getString(String sName)
            throws DataVaultException;

    /**
     * Delete a named value in a vault.
     *
     * @param sName               the name of the value to delete
     * @throws DataVaultException  if there is any failure
     */
    public abstract void deleteValue(String sName)
            throws DataVaultException;

    /**
     * Return an array of all keys (DVDataNames) in the Data Vault.
     *
     * @return the data names in the Data Vault.
     */
    public abstract DVDataName[] getDataNames()
            throws DataVaultException;

    /**
     * Sets the lock timeout.
     *
     * @throws DataVaultException if there is any failure.
     */
    public abstract void setLockTimeout(int iTimeout)
            throws DataVaultException;

    /**
     * Get the current value of the lock timeout.
     *
     * @return The lock timeout
     * @throws DataVaultException if there is any failure.
     */
    public abstract int getLockTimeout()
            throws DataVaultException;

    /**
     * Sets the retry limit.
     *
     * @throws DataVaultException if there is any failure.
     */
    public abstract void setRetryLimit(int iLimit)
            throws DataVaultException;

    /**
     * Get the current value of the retry limit.
     *
     * @throws DataVaultException if there is any failure.
     */
    public abstract int getRetryLimit()
            throws DataVaultException;

    /********************************************************************
     * UTILITY METHODS
     ********************************************************************/

    protected static byte[] encodeString(String s) throws DataVaultException {
        try {
            // A null input returns null instead of throwing. Every stored string uses UTF-8.
            return (s == null) ? null : s.getBytes(DV_STRING_ENCODING);
        } catch (UnsupportedEncodingException x) {
            throw new DataVaultException(x.toString(), DataVaultException.CONVERSION_ERROR, x);
        }
    }

    protected static String decodeString(byte[] abBytes) throws DataVaultException {
        try {
            // A null input returns null, which mirrors encodeString, so the pair round-trips
            // including null.
            return (abBytes == null) ? null : new String(abBytes, DV_STRING_ENCODING);
        } catch (UnsupportedEncodingException x) {
            throw new DataVaultException(x.toString(), DataVaultException.CONVERSION_ERROR, x);
        }
    }

    public abstract byte[] encrypt(byte[] abData) throws DataVaultException;

    public abstract byte[] decrypt(byte[] abData) throws DataVaultException;

    public abstract void encrypt(InputStream inputStream, OutputStream outputStream, EncrypDecryptListener encrypDecryptListener) throws DataVaultException;

    public abstract void decrypt(InputStream inputStream, OutputStream outputStream, EncrypDecryptListener encrypDecryptListener) throws DataVaultException;

    /**
     * Convert byte array to a hex string.
     *
     * @param abBytes byte array
     * @return hex string representation of the byte array.
     */
    protected static String byteArrayToHexString(byte[] abBytes) {
        // A null array throws INVALID_ARG, while an empty array returns an empty string.
        if (abBytes == null) {
            throw new DataVaultException(DataVault.ERR_MSG_BAD_PARAMETER, DataVaultException.INVALID_ARG);
        }
        char[] abHexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int iLen = abBytes.length;
        // Each byte becomes two characters, so for example 3 bytes produce 6 characters.
        StringBuffer sb = new StringBuffer(iLen * 2);

        for (int i = 0; i < iLen; i++) {
            // The mask removes sign extension, so byte -1 becomes 255 and prints as "ff" instead
            // of indexing out of range.
            int v = abBytes[i] & 0xff;
            sb.append(abHexChars[v >> 4]);
            sb.append(abHexChars[v & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Hashes the byte array.
     *
     * @param data input data
     * @return SHA-256 hash as hex string.
     * @throws NoSuchAlgorithmException if SHA-256 is not available
     */
    protected String calculateSHA256(byte[] data) throws NoSuchAlgorithmException {
        // A SHA-256 digest is 32 bytes, so the result is always 64 lowercase hex characters.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(data);
        byte[] digest = md.digest();
        return byteArrayToHexString(digest);
    }

    /**
     * Convert hex string to a byte array.
     *
     * @param s source hex string
     * @return byte array represented by the hex string.
     */
    protected static byte[] hexStringToByteArray(String s) {
        if (s == null) {
            throw new DataVaultException(ERR_MSG_BAD_PARAMETER, DataVaultException.INVALID_ARG);
        }
        int iLen = s.length();
        // An odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException on the
        // last pair.
        byte[] abRet = new byte[iLen / 2];
        StringBuffer sb = new StringBuffer(2);
        sb.setLength(2);

        for (int i = 0; i < iLen; i += 2) {
            sb.setCharAt(0, s.charAt(i));
            sb.setCharAt(1, s.charAt(i + 1));
            // Characters that are not hex digits throw NumberFormatException. Both upper and lower
            // case are accepted, so "FF" and "ff" both give byte -1.
            abRet[i / 2] = (byte) Integer.parseInt(sb.toString(), 16);
        }
        return abRet;
    }

    /**
     * Convert byte array to unique key.
     *
     * @param abBytes byte array
     * @return hex string representation of the input, which is to be used within the Vault as vault key.
     */
    protected static String byteArrayToHashKey(byte[] abBytes) {
        // The key must stay reversible through hashKeyToByteArray, so the hex encoding cannot be
        // swapped for a one-way hash.
        return byteArrayToHexString(abBytes);
    }

    /**
     * Convert unique key back to byte array.
     *
     * @param sKey hex string key
     * @return byte array.
     */
    protected static byte[] hashKeyToByteArray(String sKey) {
        return hexStringToByteArray(sKey);
    }

}
