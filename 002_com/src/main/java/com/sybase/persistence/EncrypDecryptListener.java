package com.sybase.persistence;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * EncryptDecryptListener interface.
 * <p>
 * Callback for stream encrypt and decrypt operations.
 */
public interface EncrypDecryptListener {
    /**
     * Operation succeeded.
     *
     * @param inputStream  decrypt/encrypt
     * @param outputStream encrypted/decrypted
     */
    void onSucces(InputStream inputStream, OutputStream outputStream);

    /**
     * Operation failed.
     *
     * @param inputStream       decrypt/encrypt
     * @param outputStream      encrypted/decrypted
     * @param dataVaultException failure description
     */
    void onFailure(InputStream inputStream, OutputStream outputStream,
                          DataVaultException dataVaultException);
}
