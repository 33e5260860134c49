/*
 * Creates raw AES key bytes using the platform's KeyGenerator. Both failure kinds are turned into
 * a checked DataEncryptionException, carrying the original as its cause.
 */
package com.sybase.afx.util;

import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;

import javax.crypto.KeyGenerator;

public abstract class DataEncryption {

    /**
     * A new random AES key of keySize bits.
     */
    public static byte[] generateKey(int keySize) throws DataEncryptionException {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A size AES does not take, such as 100, throws InvalidParameterException, which is
            // unchecked and not a GeneralSecurityException; hence the second catch.
            generator.init(keySize);
            // The raw key is keySize / 8 bytes, so a 128-bit key gives 16 bytes.
            return generator.generateKey().getEncoded();
        } catch (GeneralSecurityException ex) {
            throw new DataEncryptionException(ex);
        } catch (InvalidParameterException ex) {
            throw new DataEncryptionException(ex);
        }
    }
}
