package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class contains non public facing methods for accessing shared vaults
 * stored in the old DataVault format at the data vault content provider
 * (DataProviderConstants.DATA_VAULT_CONTENT_URI).
 * Not intended for general use
 */
class SharedDataVaultLegacy
{
  private byte[]           encryptedPasswordCheckValue = null ;
  private String           dataVaultID                 = null;
  private SecretKey        currentEncryptionKey        = null;
  private SecretKey        retryKey                    = null;
  private boolean          defaultPasscodeUsed         = false;
  /**
   * Static, so every instance and the static methods share one Context and one lock; vault rows
   * are read and written by one operation at a time across all instances.
   */
  private static Context   context                     = null;
  private static Object    lockObject                  = new Object();

  /**
   * One Cipher and one MessageDigest serve the whole class; neither can be used by two threads at
   * once, so each use below synchronizes on the object itself.
   */
  private static final Cipher aesCFBCipher ;// AES (Rijndael) Symetric Cipher in Cipher FeedBack mode
  private static final MessageDigest messageDigest ;//SHA-256 digest used for key generation

  static
  {
    try
    {
      aesCFBCipher = Cipher.getInstance( "AES/CFB/NoPadding" );
      messageDigest = MessageDigest.getInstance("SHA-256");
    }
    catch( Exception oEx )
    {
      // A missing algorithm stops the class from loading at all, rather than failing at first use.
      throw new ExceptionInInitializerError(oEx) ;
    }
  }

  /**
   * Initialises the legacy shared vault access with the specified Context
   *
   * @param oContext - The Android Context
   *
   * @throws DataVaultException
   *  If the supplied Context is null
   */
  static void init( Context oContext ) throws DataVaultException
  {
    if( oContext == null )
    {
      throw new DataVaultException( "Invalid parameter", 4 ) ;
    }
    synchronized (lockObject)
    {
      context = oContext;
    }
  }

  /**
   * Deletes the legacy rows of the vault with the given ID
   * @param sVaultID  -  The ID name of the data vault
   *
   * @throws DataVaultException
   *  If the sVaultID parameter is null or the context is not initialised
   */
  static void deleteVault( String sVaultID ) throws DataVaultException
  {
    if( sVaultID == null )
    {
      throw new DataVaultException( "Invalid parameter", 4 );
    }
    synchronized (lockObject)
    {
      // Removes every row with this vault id, config and data alike; an id with no rows is not an
      // error.
      resolver().delete( DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ?", new String[]{ sVaultID } );
    }
  }

  /**
   * Locks the vault
   */
  private void lock() throws DataVaultException
  {
    checkDeleted();
    synchronized (lockObject)
    {
      currentEncryptionKey = null ;
    }
  }

  /**
   * Determines whether the vault is locked and is not ready for general use
   *
   * @return True if the vault is in a locked state, false otherwise
   */
  boolean isLocked() throws DataVaultException
  {
    checkDeleted();
    synchronized (lockObject)
    {
      if (currentEncryptionKey == null)
      {
        return true ;
      }

      // The key no longer decrypts the stored check value, so the password was changed elsewhere.
      // The key is cleared and code 8 thrown, rather than just reporting locked.
      if ( !isKeyValid( currentEncryptionKey ) )
      {
        currentEncryptionKey = null ;
        throw new DataVaultException( "Credentials have changed. Vault is now locked.", 8 );
      }
      else if ( hasTimeoutElapsed() )
      {
        lock() ;
        return true ;
      }
      return false ;
    }
  }

  /**
   * Determines whether the currently used password is the default expected password.
   *
   * @return True if the default password is in use, false otherwise
   */
  boolean isDefaultPasswordUsed()
  {
    checkDeleted();
    synchronized (lockObject)
    {
      // While unlocked, this reports how the last unlock was done. While locked, it tries the
      // default key against the check value, so no password is needed to ask.
      if( currentEncryptionKey != null )
      {
        return defaultPasscodeUsed;
      }
      return isKeyValid( getAESKeyForVault( null, null, dataVaultID ) );
    }
  }

  /**
   * Returns the number of failed unlocks allowed before the vault is deleted, 0 if disabled.
   */
  int getRetryLimit() throws DataVaultException
  {
    // Retry settings are kept under retryKey, which comes from the vault id alone, so they can be
    // read and written while the vault is locked.
    return (int)getConfigLong( "RetryLimit", 0, retryKey );
  }

  /**
   * Attempts to unlock the vault using the specified password.
   * The caller's password and salt arrays are left as they are.
   *
   * @param acPassword  - The password, null for the default password
   * @param acSalt      - The salt to use in the key generation, null for the default salt
   * @param bHardUnlock - A flag which determines if an expired password
   *                      prevents the vault from being unlocked.
   *
   * @throws DataVaultException
   *               Thrown if:
   *               - The password is invalid
   *               - The password has expired (hard unlock)
   *               - The vault has been deleted
   */
  void unlock( char[] acPassword, char[] acSalt, boolean bHardUnlock ) throws DataVaultException
  {
    checkDeleted();
    synchronized ( lockObject )
    {
      currentEncryptionKey = getAESKeyForVault(acPassword, acSalt, dataVaultID);
      defaultPasscodeUsed = (acPassword == null);
      if (!isKeyValid(currentEncryptionKey))
      {
        currentEncryptionKey = null;
        //Password invalid. Delete the vault once the retry limit is exceeded,
        //otherwise count this retry
        int iRetryLimit = getRetryLimit();
        int iCurrRetryCount = (int)getConfigLong( "RetryCount", 0, retryKey ) + 1 ;
        if( iRetryLimit > 0 && iCurrRetryCount > iRetryLimit )
        {
          SharedDataVault.deleteVault(dataVaultID);
        }
        else
        {
          setConfigLong( "RetryCount", iCurrRetryCount, retryKey );
        }
        throw new DataVaultException("Invalid Credentials", 5);
      }

      //If this is a hard unlock, check if password has expired.
      if( bHardUnlock && hasPasswordExpired() )
      {
        // An expired password is still the right password, so the retry count is reset before
        // failing with code 57.
        setConfigLong( "RetryCount", 0, retryKey );
        currentEncryptionKey = null;
        throw new DataVaultException( "Password has expired.", 57 );
      }

      setConfigLong( "RetryCount", 0, retryKey );
      // Written under the newly confirmed key; this starts the lock timeout window that
      // hasTimeoutElapsed measures.
      setConfigLong( "LastUnlockTime", new Date().getTime(), currentEncryptionKey );
    }
  }

  /**
   * Returns all items of the vault.
   * Keys and values are decrypted with the retry key for the retry and check value
   * entries and with the current encryption key for all others.
   *
   * @return List of DataRecord in vault.
   */
  List<DataRecord> getDataRecords()
  {
    checkDeleted();
    List<DataRecord> aolRecords = new ArrayList<DataRecord>();
    synchronized (lockObject)
    {
      Cursor curs = resolver().query( DataProviderConstants.DATA_VAULT_CONTENT_URI,
              new String[]{"vault_id", "item_key", "item_value", "is_config"}, "vault_id = ? ", new String[]{dataVaultID}, null );
      try
      {
        // Item names are stored encrypted, and the same name and key always give the same
        // item_key. So the three retry entries can be recognised by comparing against their own
        // hashed names.
        String sRetryCountKey = hashKey( "RetryCount", retryKey );
        String sRetryLimitKey = hashKey( "RetryLimit", retryKey );
        String sCheckValueKey = hashKey( "CheckValue", retryKey );
        while (curs.moveToNext())
        {
          String sItemKey = curs.getString(1);
          // Every other row, config rows included, needs the current key; while locked that key is
          // null and decrypt fails with code 8.
          SecretKey key = ( sRetryCountKey.equals(sItemKey) || sRetryLimitKey.equals(sItemKey) ||
                  sCheckValueKey.equals(sItemKey) ) ? retryKey : currentEncryptionKey;
          aolRecords.add( new DataRecord( DataVault.decodeString( decrypt( DataVault.hashKeyToByteArray(sItemKey), key ) ),
                  decrypt( curs.getBlob(2), key ), curs.getInt(3) ) );
        }
      }
      finally
      {
        curs.close();
      }
    }
    return aolRecords;
  }

  /**
   * Constructor - Attaches to an existing legacy vault.<br>
   * The application must call init before invoking this constructor
   *
   * @param sDataVaultId
   *          The ID of the existing DataVault
   *
   * @exception DataVaultException
   *              Thrown if:
   *                - The vault does not exist
   *                - A valid context has not yet been initialised
   *                - An invalid parameter is passed
   */
  SharedDataVaultLegacy( String sDataVaultId ) throws DataVaultException
  {
    if( sDataVaultId == null || sDataVaultId.length() == 0 )
    {
      throw new DataVaultException( "Invalid parameter", 4 );
    }

    synchronized (lockObject)
    {
      checkContext();
      this.dataVaultID = sDataVaultId;
      // Derived from the vault id and fixed constants only, so retry counting works before any
      // password is known.
      retryKey = getAESKeyForVault( (sDataVaultId + DataVault.PASSWORD_FOR_RETRY_COUNTS).toCharArray(),
              DataVault.SALT_FOR_RETRY_COUNTS.toCharArray(), sDataVaultId );
      // A vault exists in this format exactly when its CheckValue row is present; no row gives
      // code 3.
      encryptedPasswordCheckValue = getConfigBlob( hashKey( "CheckValue", retryKey ) );

      if( null == encryptedPasswordCheckValue )
      {
        throw new DataVaultException("Vault does not exist", 3);
      }
    }
  }

  private static ContentResolver resolver() throws DataVaultException
  {
    checkContext();
    return context.getContentResolver();
  }

  private String hashKey( String sName, SecretKey encryptionKey ) throws DataVaultException
  {
    return DataVault.byteArrayToHashKey( encrypt( DataVault.encodeString( sName ), encryptionKey ) );
  }

  private void checkDeleted() throws DataVaultException
  {
    // Every operation that calls this fails with code 3 once the vault has been deleted through
    // SharedDataVault.
    if (!SharedDataVault.vaultExists(dataVaultID))
    {
      throw new DataVaultException( "Vault deleted", 3 );
    }
  }

  private static void checkContext() throws DataVaultException
  {
    if( context == null )
    {
      throw new DataVaultException( "Context not initialized", 4 );
    }
  }

  /**
   * Stores a long config value, updating the existing row or inserting a new one.
   */
  private void setConfigLong( String sDBKey, long lValue, SecretKey encryptionKey ) throws DataVaultException
  {
    checkDeleted();
    synchronized ( lockObject )
    {
      sDBKey = hashKey( sDBKey, encryptionKey );
      ContentValues cv = new ContentValues();
      try
      {
        // Stored as decimal text, then encrypted; for example 1100 becomes the four bytes of
        // "1100".
        cv.put( "item_value", encrypt( Long.toString(lValue).getBytes("UTF-8"), encryptionKey ) );
      }
      catch( UnsupportedEncodingException oUEEx )
      {
        throw new DataVaultException("Error during config data conversion.", 2, oUEEx);
      }
      // Update first; insert only when no config row matched. cv already holds item_value, so only
      // the identifying columns are added.
      if (0 == resolver().update( DataProviderConstants.DATA_VAULT_CONTENT_URI, cv,
              "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, sDBKey} ))
      {
        cv.put( "vault_id", dataVaultID );
        cv.put( "item_key", sDBKey );
        cv.put( "is_config", 1 );
        resolver().insert( DataProviderConstants.DATA_VAULT_CONTENT_URI, cv );
      }
    }
  }

  /**
   * Retrieves a long config value, or lDefValue if it is not set or no key is given.
   */
  private long getConfigLong( String sDBKey, long lDefValue, SecretKey encryptionKey ) throws DataVaultException
  {
    checkDeleted();
    synchronized( lockObject )
    {
      long lVal = lDefValue;
      // A null key returns the default without touching storage. Text that is not a number makes
      // Long.parseLong throw NumberFormatException, which is not caught here.
      if (encryptionKey != null)
      {
        byte[] abVal = decrypt( getConfigBlob( hashKey( sDBKey, encryptionKey ) ), encryptionKey );
        if( abVal != null )
        {
          try
          {
            lVal = Long.parseLong(new String(abVal, "UTF-8"));
          }
          catch (UnsupportedEncodingException oUEEx)
          {
            throw new DataVaultException("Error during config data conversion.", 2, oUEEx);
          }
        }
      }
      return lVal;
    }
  }

  /**
   * Retrieves the stored (encrypted) value of a config row, or null if not found.
   */
  private byte[] getConfigBlob( String sDBKey ) throws DataVaultException
  {
    synchronized( lockObject )
    {
      Cursor oCurs = resolver().query( DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[]{"item_value"},
              "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, sDBKey}, null );
      try
      {
        // Null when no row matches; if several match, only the first is used.
        return oCurs.moveToFirst() ? oCurs.getBlob(0) : null;
      }
      finally
      {
        oCurs.close();
      }
    }
  }

  /**
   * True if the configured lock timeout has passed since the last unlock.
   */
  private boolean hasTimeoutElapsed() throws DataVaultException
  {
    long lTimeout = getConfigLong( "LockTimeout", 0, currentEncryptionKey );
    if( lTimeout > 0 )
    {
      long nCurrTime = new Date().getTime();
      long nLastUnlockTime = getConfigLong("LastUnlockTime", 0, currentEncryptionKey);
      // The timeout is in seconds, e.g. 1 gives 1000 ms. An unlock time in the future, as after
      // the clock moving back, counts as elapsed.
      if( nLastUnlockTime > nCurrTime || nCurrTime - nLastUnlockTime > lTimeout * 1000 )
      {
        lock();
        return true ;
      }
    }
    return false ;
  }

  /**
   * True if the password is older than the configured PasswordTimeout (days).
   */
  private boolean hasPasswordExpired() throws DataVaultException
  {
    long lTimeout = getConfigLong( "PasswordTimeout", 0, currentEncryptionKey );
    if( lTimeout > 0 )
    {
      long nCurrTime = new Date().getTime();
      long nLastResetTime = getConfigLong("LastPasswordResetTime", 0, currentEncryptionKey);
      // The timeout is in days; 30 gives 30*24*60*60*1000 = 2,592,000,000 ms. This is long
      // arithmetic because lTimeout is long, so it cannot overflow int.
      return nLastResetTime > nCurrTime || nCurrTime - nLastResetTime > lTimeout * 24 * 60 * 60 * 1000;
    }
    return false ;
  }

  /**
   * Generates the AES key of the vault from password and salt, each replaced
   * by a secret derived from the vault id when not supplied.
   */
  private static SecretKeySpec getAESKeyForVault( char[] acPassword, char[] acSalt, String sDataVaultId )
  {
    // An empty password is treated like null, so it yields the same key as the default password.
    if (acPassword == null || acPassword.length == 0 )
    {
      acPassword = ("!j2H^K)y3i&L5h@6#" + sDataVaultId).toCharArray();
    }
    if( acSalt == null || acSalt.length == 0 )
    {
      acSalt = ("*9yG4n#(2nXY$-3o" + sDataVaultId).toCharArray();
    }
    synchronized( messageDigest )
    {
      messageDigest.reset();
      messageDigest.update( charToByteArray( acPassword ) );
      messageDigest.update( charToByteArray( acSalt ) );
      // SHA-256 over the password bytes, then the salt bytes, gives a 32-byte AES key. Swapping
      // the two update calls would give a different key for every vault.
      return new SecretKeySpec( messageDigest.digest(), "AES" );
    }
  }

  /**
   * Encodes the characters as UTF-8 and wipes the intermediate buffer;
   * the caller's characters stay as they are.
   */
  private static byte[] charToByteArray( char[] acSensitive )
  {
    ByteBuffer bb = Charset.forName( "UTF-8" ).encode( CharBuffer.wrap( acSensitive ) ) ;
    // The encoder's backing array may be longer than the encoded bytes, so only position to limit
    // is copied out before the whole array is wiped.
    byte[] ab = Arrays.copyOfRange( bb.array(), bb.position(), bb.limit() ) ;
    Arrays.fill( bb.array(), (byte)0 ) ;
    return ab ;
  }

  /**
   * Encrypts with AES/CFB/NoPadding from the all-zero IV.
   */
  private byte[] encrypt( byte[] abVal, SecretKey encryptionKey ) throws DataVaultException
  {
    // The key is checked before the value, so a locked vault fails with code 8 even for null
    // input.
    if (encryptionKey == null)
    {
      throw new DataVaultException("Vault is locked", 8) ;
    }
    if (abVal == null)
    {
      return null;
    }
    try
    {
      synchronized( aesCFBCipher )
      {
        aesCFBCipher.init( Cipher.ENCRYPT_MODE, encryptionKey, new IvParameterSpec(DataVault.m_abInitializationVectorStart) );
        // CFB without padding keeps the length: n input bytes give n output bytes.
        return aesCFBCipher.doFinal(abVal);
      }
    }
    catch(Exception e)
    {
      throw new DataVaultException(e.getMessage(), 7, e);
    }
  }

  /**
   * Decrypts with AES/CFB/NoPadding from the all-zero IV.
   */
  private byte[] decrypt( byte[] abEncrypted, SecretKey encryptionKey ) throws DataVaultException
  {
    if (encryptionKey == null)
    {
      throw new DataVaultException("Vault is locked", 8) ;
    }
    if (abEncrypted == null)
    {
      return null;
    }
    try
    {
      synchronized( aesCFBCipher )
      {
        aesCFBCipher.init( Cipher.DECRYPT_MODE, encryptionKey, new IvParameterSpec(DataVault.m_abInitializationVectorStart) );
        return aesCFBCipher.doFinal(abEncrypted);
      }
    }
    catch(Exception e)
    {
      throw new DataVaultException(e.getMessage(), 6, e);
    }
  }

  /**
   * True if the key decrypts the stored check value to the expected password check value.
   */
  private boolean isKeyValid( SecretKey encryptionKey )
  {
    try
    {
      // Any decrypt failure, including a null key, counts as a wrong key rather than an error.
      return Arrays.equals( decrypt( encryptedPasswordCheckValue, encryptionKey ), DataVault.PASSWORD_CHECK_VALUE );
    }
    catch( DataVaultException dve )
    {
      return false;
    }
  }
}
