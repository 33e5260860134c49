package com.sybase.persistence;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Shared test helpers: writing a legacy (v1) vault's rows, and stream round trips. */
final class VaultTestSupport {
    private VaultTestSupport() {
    }

    /**
     * Writes a v1 vault the way the old format keeps it (SHA-256 keys, AES/CFB from a zero IV):
     * check value, RetryLimit 3, string "name" = "Ann" and binary "blob" = {1, 2, 3}.
     */
    static void writeV1Vault(Consumer<ContentValues> insert, String id, String password) throws Exception {
        // The user key hashes the password followed by the fixed salt with the vault id appended,
        // so two vaults sharing a password still get different keys.
        SecretKeySpec user = sha256Key(password, "*9yG4n#(2nXY$-3o" + id);
        // The retry key does not depend on the password: it is built only from the vault id and
        // DataVault's retry constants.
        SecretKeySpec retry = sha256Key(id + DataVault.PASSWORD_FOR_RETRY_COUNTS, DataVault.SALT_FOR_RETRY_COUNTS);
        // The check value's name is hashed under the retry key, but its value is encrypted under
        // the user key; RetryLimit uses the retry key for both.
        insert.accept(row(id, retry, "CheckValue", 1, cfb(user, DataVault.PASSWORD_CHECK_VALUE)));
        insert.accept(row(id, retry, "RetryLimit", 1, cfb(retry, "3".getBytes(UTF_8))));
        insert.accept(row(id, user, "name", 2, cfb(user, "Ann".getBytes(UTF_8))));
        insert.accept(row(id, user, "blob", 3, cfb(user, new byte[] {1, 2, 3})));
    }

    private static ContentValues row(String id, SecretKeySpec key, String name, int type, byte[] value)
            throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("vault_id", id);
        // CFB from a zero IV is deterministic, so the same name under the same key always yields
        // the same item_key, which is what lets a lookup find the row.
        cv.put("item_key", DataVault.byteArrayToHashKey(cfb(key, name.getBytes(UTF_8))));
        cv.put("is_config", type);
        cv.put("item_value", value);
        return cv;
    }

    private static SecretKeySpec sha256Key(String password, String salt) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(password.getBytes(UTF_8));
        md.update(salt.getBytes(UTF_8));
        // A SHA-256 digest is 32 bytes, so this is an AES-256 key.
        return new SecretKeySpec(md.digest(), "AES");
    }

    private static byte[] cfb(SecretKeySpec key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        // NoPadding in CFB keeps the output the same length as the input, so "Ann" (3 bytes)
        // encrypts to 3 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /** Encrypts data as a stream and decrypts it again, waiting for each listener. */
    static byte[] streamRoundTrip(DataVault vault, byte[] data) throws Exception {
        // The encryption has fully finished before decryption starts, because each step blocks
        // until its listener is called.
        return decryptStream(vault, new ByteArrayInputStream(encryptStream(vault, data)));
    }

    static byte[] encryptStream(DataVault vault, byte[] data) throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        await(l -> vault.encrypt(new ByteArrayInputStream(data), encrypted, l));
        return encrypted.toByteArray();
    }

    /** Decrypts the stream, waiting for the listener; a reported failure is thrown. */
    static byte[] decryptStream(DataVault vault, InputStream encrypted) throws Exception {
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        await(l -> vault.decrypt(encrypted, decrypted, l));
        return decrypted.toByteArray();
    }

    /** A stream that reports nothing available and hands out at most 1000 bytes per read, as a socket may. */
    static InputStream inPieces(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int available() {
                // Reading code cannot size its buffers from available(); for example, 2500 bytes
                // arrive in at least three reads of 1000, 1000 and 500.
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1000));
            }
        };
    }

    private static void await(Consumer<EncrypDecryptListener> operation) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The listener may run on another thread, so the failure is handed back through an
        // AtomicReference and the latch.
        AtomicReference<DataVaultException> failure = new AtomicReference<>();
        operation.accept(new EncrypDecryptListener() {
            public void onSucces(InputStream in, OutputStream out) {
                done.countDown();
            }

            public void onFailure(InputStream in, OutputStream out, DataVaultException e) {
                failure.set(e);
                done.countDown();
            }
        });
        // The test fails if neither callback comes within 10 seconds; a reported failure is
        // rethrown only after the latch has opened.
        assertTrue("listener not called", done.await(10, TimeUnit.SECONDS));
        if (failure.get() != null)
            throw failure.get();
    }

    /** Runs the call and returns the DataVaultException code it throws, -1 if none. */
    static int code(Runnable call) {
        // Only DataVaultException is caught; any other exception passes through to the test.
        try {
            call.run();
            return -1;
        } catch (DataVaultException e) {
            return e.getErrorCode();
        }
    }
}
