package com.sybase.persistence;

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
 * This class contains non public facing methods for accessing vaults
 * stored in the old DataVault format
 * Not intended for general use
 */
class PrivateDataVaultLegacy
{
  private byte[]           encryptedPasswordCheckValue = null ;
  private String           dataVaultID                 = null;
  private SecretKey        currentEncryptionKey        = null;
  private SecretKey        retryKey                    = null;
  private boolean          defaultPasscodeUsed         = false;
  private static Context   context                     = null;
  private static Object    lockObject                  = new Object();

  /**
   * Cipher and MessageDigest objects are not thread-safe, and these are shared by every vault. The
   * callers shown here use them only while holding lockObject.
   */
  private static final Cipher aesCFBCipher ;// AES (Rijndael) Symetric Cipher in Cipher FeedBack mode
  private static final MessageDigest messageDigest ;//SHA-256 digest used for key generation

  static
  {
    try
    {
      // CFB without padding keeps lengths: a 10-byte value encrypts to exactly 10 bytes, so input
      // of any length is accepted.
      aesCFBCipher = Cipher.getInstance( "AES/CFB/NoPadding" );
      messageDigest = MessageDigest.getInstance("SHA-256");
    }
    catch( Exception oEx )
    {
      // Any failure here makes the class unusable; later uses get NoClassDefFoundError.
      throw new ExceptionInInitializerError(oEx) ;
    }
  }

  /**
   * Initialises the DataVault with the specified Context
   * The Application using the class must call init once before using any methods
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
   * Get a handle to a Data Vault
   *
   * @param  sDataVaultID  The ID name of the data vault
   *
   * @return  A DataVault instance for the specified
   *          Data Vault ID.
   *
   * @exception DataVaultException if there is an error that inhibits
   *          the operation of the DataVault class.
   */
  static PrivateDataVaultLegacy getVault( String sDataVaultID )
          throws DataVaultException
  {
    return new PrivateDataVaultLegacy( sDataVaultID ) ;
  }

  /**
   * Deletes the vault with the given ID
   * @param sVaultID  -  The ID name of the data vault
   *
   * @throws DataVaultException
   *  If the sVaultID parameter is null or any database errors occur
   */
  static void deleteVault( String sVaultID ) throws DataVaultException {
    if( sVaultID == null ) {
      throw new DataVaultException( "Invalid parameter", 4 );
    }

    synchronized (lockObject)
    {
      checkContext() ;
      PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
      // This removes every row of the vault, configuration included. Its CheckValue row is then
      // gone, and the constructor reports code 3.
      oDb.getDb().delete(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, "vault_id = ?", new String[]{sVaultID});
    }

  }


  /**
   * Locks the vault so that it cannot be used without entering a password and unlocking
   *
   *
   * @throws DataVaultException
   */
  void lock() throws DataVaultException
  {
    checkDeleted();
    synchronized (lockObject)
    {
      // Clearing the key is the whole lock. retryKey stays, so the retry count and limit remain
      // readable.
      currentEncryptionKey = null ;
    }
  }


  /**
   * Determines whether the vault is locked and is not ready for general use
   *
   *
   * @return True if the vault is in a locked state, false otherwise
   *
   * @throws DataVaultException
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

      // A held key that fails the check value is dropped, and code 8 is thrown rather than
      // reporting the vault as unlocked.
      if ( !isKeyValid( currentEncryptionKey ) )
      {
        currentEncryptionKey = null ;
        throw new DataVaultException( "Credentials have changed. Vault is now locked.", 8 );
      }
      else if ( hasTimeoutElapsed() )
      {
        // hasTimeoutElapsed has already locked the vault; this call only repeats it.
        lock() ;
        return true ;
      }
      return false ;
    }
  }

  /**
   * Determines whether the currently used password is the default expected password.
   *
   *
   * @return True if the default password is in use, false otherwise
   *
   * @throws DataVaultException
   */
  boolean isDefaultPasswordUsed()
  {
    checkDeleted();
    synchronized (lockObject)
    {
      if( currentEncryptionKey != null )
      {
        return defaultPasscodeUsed;
      }

      // With no key held, this tests whether the default key (null password and salt) opens the
      // vault, without unlocking it.
      if ( !isKeyValid( getAESKeyForVault( null, null, dataVaultID ) ) )
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }

  /**
   * Gets a data item from the vault with the respective key passed in
   *
   * @param sKey
   *          The unique value for the item
   * @return
   *    The value of the item returned as a byte array
   *    It will be null if no match is found
   *
   * @throws DataVaultException
   *    Thrown if:
   *    - A database error occurs
   *    - The vault has been deleted
   */
  byte[] getValue( String sKey ) throws DataVaultException
  {
    return internalGetValue(sKey, 3);
  }

  /**
   * Gets a string item from the vault with the respective key passed in
   *
   * @param sKey
   *          The unique value for the item
   * @return
   *    The string value of the item
   *    It will be null if no match is found
   *
   * @throws DataVaultException
   *    Thrown if:
   *    - A database error occurs
   *    - The vault has been deleted
   */
  String getString( String sKey ) throws DataVaultException
  {
    return DataVault.decodeString(internalGetValue(sKey, 2));
  }

  /**
   * Gets a data item from the vault with the respective key passed in
   *
   * @param sKey
   *          The unique value for the item
   * @param iType
   *          The datatype the item should be cast to.  This parameter can be zero
   *          to indicate that the type cast of the item will not be performed.
   * @return
   *    The value of the item returned as a byte array
   *
   * @throws DataVaultException
   *    Thrown if:
   *    - A database error occurs
   *    - The vault has been deleted
   */
  private byte[] internalGetValue( String sKey, int iType) throws DataVaultException
  {

    byte[] abVal = null ;

    checkDeleted();
    synchronized (lockObject)
    {
      if( sKey == null || sKey.length() == 0 )
      {
        throw new DataVaultException("Name argument may not be empty or null", 4) ;
      }

      // Item names are stored encrypted with the current key, so a locked vault fails here with
      // code 8 before any query runs.
      sKey = DataVault.byteArrayToHashKey( encrypt( DataVault.encodeString( sKey ), currentEncryptionKey ) ) ;

      checkContext() ;
      PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance( context );

      Cursor curs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, new String[]{"item_value", "is_config"},
              "vault_id = ? and item_key = ? and is_config <> 1", new String[]{ dataVaultID, sKey }, null, null, null);

      try
      {
        if( curs.moveToFirst() )
        {
          byte[] encryptedValue = curs.getBlob(0);
          // The type check applies only from version 2. A vault without a VersionNumber row counts
          // as version 1. A null blob skips the check and yields null.
          if( encryptedValue !=null && getVersionNumber() > 1 )
          {
            int iThisType = curs.getInt( 1 );
            // Type 0 on either side skips the check; otherwise a mismatch is code 12. Item types
            // share the is_config column, where 1 marks configuration rows, which the query
            // excludes.
            if(iType!=0 && iThisType!=0 && iType!=iThisType)
            {
              throw new DataVaultException("Name argument may not be empty or null", 12) ;
            }
          }

          abVal = decrypt( encryptedValue, currentEncryptionKey );
        }
      }
      finally
      {
        // The cursor is closed even when the type check throws.
        curs.close();
      }
    }

    return abVal ;
  }

  /**
   * Returns the version number of the vault.
   *
   *
   * @return The number representing the version of the vault
   *
   * @throws DataVaultException
   *     Thrown if the vault has been deleted
   */
  private int getVersionNumber() throws DataVaultException
  {
    return (int)getConfigLong( "VersionNumber", 1, currentEncryptionKey );
  }

  /**
   * Returns the timeout period before the vault locks.
   *
   *
   * @return The number of seconds that the vault will remain unlocked
   *         after it was last unlocked.
   *         Returns 0 if this feature is disabled
   *
   * @throws DataVaultException
   *     Thrown if the vault has been deleted
   */
  int getLockTimeout() throws DataVaultException
  {
    // The value is in seconds, and 0 disables the feature. While locked the key is null, so this
    // returns 0.
    return (int)getConfigLong( "LockTimeout", 0, currentEncryptionKey );
  }

  /**
   * Returns the number of failed unlocks before vault is deleted.
   *
   *
   * @return The number of failed unlocks allowed before vault is deleted.
   *         Returns 0 if this feature is disabled
   *
   * @throws DataVaultException
   *     Thrown if the vault has been deleted
   */
  int getRetryLimit() throws DataVaultException
  {
    // This is read with retryKey, so it works whether or not the vault is locked.
    return (int)getConfigLong( "RetryLimit", 0, retryKey );
  }


  /**
   * Attempts to unlock the vault using the specified password
   *
   * @param acPassword  - The password
   * @param acSalt      - The salt to use in the key generation
   * @param bHardUnlock - A flag which determines if an expired password
   *                      prevents the vault from being unlocked.
   *
   * @throws DataVaultException
   *               Thrown if:
   *               - The password is invalid
   *               - The vault has been deleted
   */
  void unlock( char[] acPassword, char[] acSalt, boolean bHardUnlock ) throws DataVaultException
  {
    checkDeleted();
    synchronized ( lockObject )
    {
      // The candidate key is installed first and removed again if it fails the check value.
      currentEncryptionKey = getAESKeyForVault(acPassword, acSalt, dataVaultID);
      // Only a null password sets this flag. An empty array also derives the default key but
      // leaves the flag false.
      defaultPasscodeUsed = (acPassword == null);
      if (!isKeyValid(currentEncryptionKey))
      {
        currentEncryptionKey = null;
        //Password invalid. Delete the vault once the retry limit is exceeded,
        //otherwise count this retry
        int iRetryLimit = (int)getConfigLong("RetryLimit", 0, retryKey ) ;
        // Example with a limit of 3: failures one to three store counts 1 to 3, and the fourth
        // gives 4 > 3 and deletes the vault. A limit of 0 never deletes. Code 5 is thrown either
        // way.
        int iCurrRetryCount = getRetryCount() + 1 ;
        if( iRetryLimit > 0 && iCurrRetryCount > iRetryLimit )
        {
          PrivateDataVault.deleteVault(dataVaultID);
        }
        else
        {
          setRetryCount( iCurrRetryCount );
        }
        throw new DataVaultException("Invalid Credentials", 5);
      }

      //If this is a hard unlock, check if password has expired.
      if( bHardUnlock )
      {
        try
        {
          // Expiry is checked only on a hard unlock. On expiry the password was right, so the
          // retry count is reset, but the key is cleared and code 57 is passed on.
          checkPasswordExpiration();
        }
        catch( DataVaultException dve )
        {
          //Password has expired. Reset the retry count and lock the vault.
          setRetryCount(0);
          currentEncryptionKey = null;
          throw dve;
        }
      }

      //Credentials valid. Proceed with reset of retry count;
      setRetryCount(0);
      //Set last unlock time
      setLastUnlockTime();
    }
  }

  /**
   * Sets the time that the vault was last unlocked
   *
   *
   *
   */
  private void setLastUnlockTime() throws DataVaultException
  {
    // This is milliseconds since the epoch, written with the current key, so it is set only after
    // the key has been accepted. hasTimeoutElapsed measures from this value.
    setConfigLong("LastUnlockTime", new Date().getTime(), currentEncryptionKey);
  }


  /**
   * Sets the existing retry count data. Retry counts are stored in the DB along
   * with other pieces of vault configuration data
   *
   * @param iCount
   *          The retry count value to save
   */
  private void setRetryCount( final int iCount ) throws DataVaultException
  {
    setConfigLong( "RetryCount", iCount, retryKey );
  }


  /**
   * Returns the existing retry count data.
   *
   */
  private int getRetryCount() throws DataVaultException
  {
    return (int)getConfigLong( "RetryCount", 0, retryKey );
  }

  /**
   * Checks if the underlying vault exists in the Database.
   *
   * @exception DataVaultException
   *               Thrown if the vault does not exist in the database
   */
  private void checkDeleted() throws DataVaultException
  {
    // The existence test runs before lockObject is taken.
    if (!PrivateDataVault.vaultExists(dataVaultID))
    {
      throw new DataVaultException( "Vault deleted", 3 );
    }
  }

  /**
   * Stores a long in the underlying database.
   * If the key already exists it updates the existing data entry, else
   * it creates a new container
   *
   * @param sDBKey
   *          The key that this value will be stored under
   * @param lValue
   *          The long value that is to be saved
   * @param encryptionKey
   *          The key to use for encryption
   *
   * @throws DataVaultException
   *    Thrown if:
   *    - A database error occurs
   *    - The vault has been deleted
   */
  private void setConfigLong( String sDBKey, long lValue, SecretKey encryptionKey ) throws DataVaultException
  {
    checkDeleted();
    synchronized ( lockObject )
    {
      // Configuration names are encrypted like item names and share the same table; is_config = 1
      // keeps them apart.
      sDBKey = DataVault.byteArrayToHashKey( encrypt( DataVault.encodeString( sDBKey ), encryptionKey ) ) ;
      
      checkContext() ;
      PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
      ContentValues cv = new ContentValues();
      try
      {
        // The value is stored as decimal text; for example, 300 becomes the three bytes "300"
        // before encryption.
        cv.put( "item_value", encrypt( Long.toString(lValue).getBytes("UTF-8"), encryptionKey ) );
      }
      catch( UnsupportedEncodingException oUEEx )
      {
        throw new DataVaultException("Error during config data conversion.", 2, oUEEx);
      }
      // Update first, and insert only when no configuration row matched. cv already carries
      // item_value for the insert.
      if (0 == oDb.getDb().update(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, sDBKey}))
      {
        cv.put( "vault_id", dataVaultID );
        cv.put( "item_key", sDBKey );
        cv.put( "is_config", 1 );
        oDb.getDb().insert(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, null, cv);
      }
    }
  }

  /**
   * Retrieves the existing long value corresponding to the key
   * If the key does not exist, it returns the lDefValue
   *
   * @param sDBKey
   *          The key of the value to return
   * @param lDefValue
   *          The default value to return
   * @param encryptionKey
   *          The key to use for decryption
   *
   * @return The associated long value, or the default if not found
   *
   * @throws DataVaultException
   *    Thrown if:
   *    - A database error occurs
   *    - The vault has been deleted
   */
  private long getConfigLong( String sDBKey, long lDefValue, SecretKey encryptionKey ) throws DataVaultException
  {
    checkDeleted();
    synchronized( lockObject )
    {
      long lVal = lDefValue;
      // Without a key the stored row cannot be found, so a locked vault reads the default: version
      // 1, lock timeout 0, password timeout 0.
      if (encryptionKey != null)
      {
        sDBKey = DataVault.byteArrayToHashKey( encrypt( DataVault.encodeString( sDBKey ), encryptionKey ) ) ;

        checkContext();
        PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);

        Cursor oCurs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, new String[]{"item_value"},
                "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, sDBKey}, null, null, null);

        try
        {
          if (oCurs.moveToFirst())
          {
            byte[] abCrypt = oCurs.getBlob(0) ;
            byte[] abVal = decrypt(abCrypt, encryptionKey);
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
        }
        finally
        {
          oCurs.close();
        }
      }
      return lVal;
    }
  }

  
  /**
   * Retrieves the existing blob data corresponding to the key
   * If the key does not exist, it returns null
   *
   * @param sTableName
   *          The table name to read from
   * @param sDBKey
   *          The key of the value to return
   *
   * @return The associated byte value, or null if not found
   *
   * @throws DataVaultException
   *    Thrown if a database error occurs
   */
  private byte[] getConfigBlob( String sTableName, String sDBKey) throws DataVaultException
  {

    byte[] abVal = null;
    synchronized( lockObject )
    {
      checkContext();
      PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);

      // sDBKey must already be the encrypted, encoded key. Unlike getConfigLong, this neither
      // encrypts nor checks for deletion, so the constructor can use it before the vault is known
      // to exist.
      Cursor oCurs = oDb.getDb().query(sTableName, new String[]{"item_value"},
              "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, sDBKey}, null, null, null);

      try
      {
        if (oCurs.moveToFirst())
        {
          abVal = oCurs.getBlob(0);
        }
      }
      finally
      {
        oCurs.close();
      }
      return abVal;
    }
  }


  /**
   * Determines if a lock timeout has occurred. A timeout occurs when the
   * configured lock timeout has passed since the last unlock.
   *
   *
   * @return True if a timeout has occurred.
   *
   * @throws DataVaultException
   */
  private boolean hasTimeoutElapsed() throws DataVaultException
  {
    int iTimeout = (int)getConfigLong( "LockTimeout", 0, currentEncryptionKey );
    if( iTimeout > 0 )
    {
      long nCurrTime = new Date().getTime();
      long nLastUnlockTime = getConfigLong("LastUnlockTime", 0, currentEncryptionKey);
      // A last unlock time in the future, as after the clock is set back, counts as timed out.
      if( nLastUnlockTime > nCurrTime )
      {
        lock();
        return true ;
      }
      else if( nCurrTime - nLastUnlockTime > iTimeout * 1000 )
      {
        lock();
        return true ;
      }
    }
    return false ;
  }

  /**
   * Checks if the password has expired.
   *
   *
   * @exception DataVaultException
   *               Thrown if the password has expired
   */
  private void checkPasswordExpiration() throws DataVaultException
  {
    if( hasPasswordExpired() )
    {
      throw new DataVaultException( "Password has expired.", 57 );
    }
  }

  /**
   * Checks to see if a context has been initialized
   *
   * @exception DataVaultException
   *               Thrown if a Context has not yet been initialized
   */
  private static void checkContext() throws DataVaultException
  {
    if( context == null )
    {
      throw new DataVaultException( "Context not initialized", 4 );
    }
  }

  /**
   * Constructor - Attaches to an existing vault.<br>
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
  PrivateDataVaultLegacy(String sDataVaultId) throws DataVaultException
  {
    if( sDataVaultId == null || sDataVaultId.length() == 0 )
    {
      throw new DataVaultException( "Invalid parameter", 4 );
    }

    synchronized (lockObject)
    {
      checkContext();
      this.dataVaultID = sDataVaultId;
      // The retry key comes from the vault ID and fixed text only, not the user's password. So the
      // retry count, retry limit and check value stay readable while the vault is locked.
      retryKey = getAESKeyForVault( (sDataVaultId + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(),
              "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}".toCharArray(), sDataVaultId );
      // The check value row is keyed by "CheckValue" encrypted with the retry key, and its value
      // is what each candidate key must decrypt. No such row means no vault with this ID, reported
      // as code 3.
      encryptedPasswordCheckValue = getConfigBlob( PrivateVaultDatabase.TABLE_DATA_VAULT_OLD,
              DataVault.byteArrayToHashKey( encrypt( DataVault.encodeString( "CheckValue" ), retryKey ) ));

      if( null == encryptedPasswordCheckValue )
      {
        throw new DataVaultException("Vault does not exist", 3);
      }

    }
  }


  /**
   * Generates a key for the DataVault.<br>
   * Derives both the password and the salt if necessary
   *
   * @param acPassword
   *          The char value of the password to use for the key generation
   * @param acSalt
   *          The char value of the secret to use for the key generation
   * @param sDataVaultId
   *          The dataVaultID to use if the password or secret is not supplied
   * @return
   *          The generated AES key
   *
   * @throws DataVaultException
   *          Thrown if any errors occur during the key generation process
   */
  private static SecretKeySpec getAESKeyForVault(char[] acPassword, char[] acSalt, String sDataVaultId)
          throws DataVaultException {
    // A null or empty password or salt is replaced by one derived from the vault ID, so every
    // vault has its own default key. The key is SHA-256 of the password bytes followed by the salt
    // bytes: 32 bytes, an AES-256 key.
    if (acPassword == null || acPassword.length == 0 )
    {
      acPassword = autoComputePassword(sDataVaultId);
    }
    if( acSalt == null || acSalt.length == 0 )
    {
      acSalt = autoComputeSalt( sDataVaultId );
    }
    // The digest is shared, so any state left from an earlier call is cleared first.
    messageDigest.reset();
    messageDigest.update( charToByteArray( acPassword ) );
    messageDigest.update( charToByteArray( acSalt ) );
    return new SecretKeySpec( messageDigest.digest(), "AES" );
  }

  /**
   * Encodes the characters as UTF-8 and wipes the intermediate buffer
   * from memory; the caller's characters stay as they are
   * @param acSensitive
   *          The characters to encode
   * @return
   *          The UTF-8 bytes
   */
  private static byte[] charToByteArray( char[] acSensitive )
  {
    CharBuffer cb = CharBuffer.wrap( acSensitive ) ;
    ByteBuffer bb = Charset.forName( "UTF-8" ).encode( cb ) ;

    // The encoder's backing array can be longer than its content, so only position to limit is
    // copied before the whole array is zeroed.
    byte[] ab = Arrays.copyOfRange( bb.array(), bb.position(), bb.limit() ) ;
    Arrays.fill( bb.array(), (byte)0 ) ;

    return ab ;
  }

  /**
   * Computes a secret password using internally held secrets.
   *
   * @param sDataVaultId
   *          The dataVaultID to use in the secret
   * @return
   *          A char array of the generated secret password
   *
   * @throws DataVaultException
   *          Thrown if any errors occur during the key generation process
   */
  private static char[] autoComputePassword( String sDataVaultId )	throws DataVaultException
  {
    // The vault ID is appended, so each vault gets a different default password.
    return ("!j2H^K)y3i&L5h@6#"+sDataVaultId).toCharArray() ;
  }

  /**
   * Computes a secret salt using internally held secrets.
   *
   * @param sDataVaultId
   *          The dataVaultID to use in the secret
   * @return
   *          A char array of the generated secret salt
   *
   * @throws DataVaultException
   *          Thrown if any errors occur during the key generation process
   */
  private static char[] autoComputeSalt( String sDataVaultId )	throws DataVaultException
  {
    return ("*9yG4n#(2nXY$-3o"+sDataVaultId).toCharArray() ;
  }

  /**
   * Encrypts a byte array using the DataVault's encryption scheme (AES/CFB/NoPadding).
   *
   * @param abVal
   *          The byte array value to encrypt
   * @param encryptionKey
   *          The key to use in the encryption process
   * @return
   *          A byte array of the encrypted value
   *
   * @throws DataVaultException
   *          Thrown if an encryption error occurs
   */
  private byte[] encrypt(byte[] abVal, SecretKey encryptionKey) throws DataVaultException
  {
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
      // Every call re-initialises the shared cipher with the IV in
      // DataVault.m_abInitializationVectorStart. Stored keys are found by equality, which needs
      // the same name and key to encrypt to the same bytes each time.
      IvParameterSpec ivSpec = new IvParameterSpec(DataVault.m_abInitializationVectorStart);
      aesCFBCipher.init(Cipher.ENCRYPT_MODE, encryptionKey,ivSpec);
      return aesCFBCipher.doFinal(abVal);
    }
    catch(Exception e)
    {
      throw new DataVaultException(e.getMessage(),7,e);
    }
  }

  /**
   * Decrypts a byte array using the DataVault's encryption scheme (AES/CFB/NoPadding).
   *
   * @param abEncrypted
   *          The byte array value to decrypt
   * @param encryptionKey
   *          The key to use in the decryption process
   *
   * @return A byte array of the decrypted value
   *
   * @throws DataVaultException
   *          Thrown if a decryption error occurs
   */
  private byte[] decrypt(byte[] abEncrypted, SecretKey encryptionKey) throws DataVaultException
  {
    try
    {
      if (encryptionKey == null)
      {
        // This is thrown inside the try, so the catch below rewraps it. Callers see code 6 with
        // the message "Vault is locked".
        throw new DataVaultException("Vault is locked", 8) ;
      }

      if (abEncrypted == null)
      {
        return null;
      }

      IvParameterSpec ivSpec = new IvParameterSpec(DataVault.m_abInitializationVectorStart);
      aesCFBCipher.init(Cipher.DECRYPT_MODE, encryptionKey,ivSpec);
      return aesCFBCipher.doFinal(abEncrypted);
    }
    catch(Exception e)
    {
      // Decryption failures use code 6 and encryption failures code 7.
      throw new DataVaultException(e.getMessage(),6,e);
    }

  }


  /**
   * Checks to see whether the specified
   * key holds the expected value
   *
   *
   * @param encryptionKey
   *          The key to be used for decryption
   *
   * @return True if valid, false otherwise
   *
   */
  private boolean isKeyValid( final SecretKey encryptionKey ) throws DataVaultException
  {
    boolean bStatus = false ;
    try
    {
      // A wrong key in CFB mode decrypts to different bytes instead of failing. So validity is
      // decided only by comparing with PASSWORD_CHECK_VALUE. A null key ends here as false.
      final byte[] abDecValue = decrypt( encryptedPasswordCheckValue, encryptionKey );

      //now check whether the password check value is in the expected form
      bStatus = Arrays.equals( abDecValue, DataVault.PASSWORD_CHECK_VALUE );
    }
    catch( DataVaultException dve )
    {
      return false;
    }
      return bStatus;
  }

  /**
   * Checks if the current password has expired
   * @return
   *     True, if password has expired. <br>False, otherwise.
   * @throws DataVaultException
   *     Thrown if the vault has been deleted.
   */
  private boolean hasPasswordExpired() throws DataVaultException
  {
    int iTimeout = (int)getConfigLong( "PasswordTimeout", 0, currentEncryptionKey );
    if( iTimeout > 0 )
    {
      long nCurrTime = new Date().getTime();
      long nLastUnlockTime = getConfigLong("LastPasswordResetTime", 0, currentEncryptionKey);
      // A reset time in the future counts as expired and also locks the vault.
      if( nLastUnlockTime > nCurrTime )
      {
        lock() ;
        return true;
      }
      else
      {
        int secondToMillseconds = 1000;
        int minuteToSeconds = 60;
        int hourToMinutes = 60;
        int dayToHours = 24;

        // PasswordTimeout is in days. The long cast comes first because, for example, 30 days is
        // 2,592,000,000 ms, more than an int holds.
        if( nCurrTime - nLastUnlockTime > (long) iTimeout * dayToHours * hourToMinutes * minuteToSeconds * secondToMillseconds  )
        {
          return true;
        }
      }
    }
    return false ;
  }

  /**
   * Returns all items of the vault.
   * Keys and values are decrypted with the retry key for the retry and check value
   * entries and with the current encryption key for all others.
   *
   * @return
   *          List of DataRecord in vault.
   *
   * @throws DataVaultException
   *          Thrown if an error occurs
   */
  List<DataRecord> getDataRecords()
  {
    // This method declares no throws clause yet calls checkDeleted, so DataVaultException is
    // unchecked.
    checkDeleted();
    PrivateVaultDatabase oDb ;
    List<DataRecord> aolRecords = new ArrayList<DataRecord>();
    synchronized (lockObject)
    {
      oDb = PrivateVaultDatabase.getInstance(context);
      Cursor curs = null;
      try
      {
        curs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, new String[]{"vault_id", "item_key", "item_value", "is_config"},
                "vault_id = ? ", new String[]{dataVaultID}, null, null, null);

        // Rows are split by key. The three retry-key entries are decrypted with retryKey, and all
        // others with currentEncryptionKey, which throws while the vault is locked.
        String sRetryCountKey = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("RetryCount"), retryKey));
        String sRetryLimitKey = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("RetryLimit"), retryKey));
        String sCheckValue_Key = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("CheckValue"), retryKey));
        while (curs.moveToNext())
        {
          String key = null;
          byte[] value = null;
          if (sRetryCountKey.equals(curs.getString(1)) || sRetryLimitKey.equals(curs.getString(1)) ||
                  sCheckValue_Key.equals(curs.getString(1)))
          {
            key = DataVault.decodeString(decrypt(DataVault.hashKeyToByteArray(curs.getString(1)), retryKey));
            value = decrypt(curs.getBlob(2), retryKey);
          }
          else
          {
            key = DataVault.decodeString(decrypt(DataVault.hashKeyToByteArray(curs.getString(1)), currentEncryptionKey));
            value = decrypt(curs.getBlob(2), currentEncryptionKey);
          }
          // For configuration rows this is 1; for items it is the item type.
          int type = curs.getInt(3);
          DataRecord dRec = new DataRecord(key, value, type);
          aolRecords.add(dRec);
        }
      }
      finally
      {
        if (curs != null)
        {
          curs.close();
        }
      }
    }
    return aolRecords;
  }
}
