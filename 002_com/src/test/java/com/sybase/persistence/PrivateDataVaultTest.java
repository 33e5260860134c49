/*
 * Runs the private vault through its public calls and checks the error codes each misuse produces.
 * Each test calls PrivateDataVault.init on the Robolectric application in setUp before anything
 * else, and calls PrivateVaultDatabase.release in tearDown. Most tests create a vault named "v",
 * unlock it and then read, write, re-key, lock, time out or delete it. Codes are read through
 * VaultTestSupport.code, which the tests compare with the expected DataVaultException code: 3 for
 * a missing vault, 5 for bad credentials, 8 for a locked vault, 12 for a type mismatch and 50 to
 * 52 for policy breaches.
 */
package com.sybase.persistence;

import static com.sybase.persistence.VaultTestSupport.code;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivateDataVaultTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before any PrivateDataVault call; every test relies on it.
        PrivateDataVault.init(context);
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test starts from its own createVault call.
        PrivateVaultDatabase.release();
    }

    @Test
    public void privateVaultLifecycle() {
        PrivateDataVault.createVault("v", "secret1".toCharArray());
        assertTrue(PrivateDataVault.vaultExists("v"));
        PrivateDataVault vault = PrivateDataVault.getVault("v");
        assertTrue(vault.isLocked());
        // With no retry limit set, a wrong password only fails with code 5; the vault is neither
        // unlocked nor deleted.
        assertEquals(5, code(() -> vault.unlock("wrong".toCharArray())));
        vault.unlock("secret1".toCharArray());
        assertFalse(vault.isDefaultPasswordUsed());
        vault.setString("name", "Ann");
        vault.setValue("blob", new byte[] {1, 2, 3});
        assertEquals("Ann", vault.getString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("blob"));
        // "blob" holds binary data, so reading it as a string gives code 12 rather than a
        // conversion of the bytes.
        assertEquals(12, code(() -> vault.getString("blob")));
        assertEquals(2, vault.getDataNames().length);
        vault.deleteValue("blob");
        assertNull(vault.getValue("blob"));
        // After "blob" is deleted, "name" is the only name left, so it must be at index 0.
        assertEquals("name", vault.getDataNames()[0].getName());

        vault.modifyPassword("secret2".toCharArray());
        vault.lock();
        assertEquals(8, code(() -> vault.getString("name")));
        // Once the password is changed, the old one no longer opens the vault, even though the
        // stored data is unchanged.
        assertEquals(5, code(() -> vault.unlock("secret1".toCharArray())));
        vault.unlock("secret2".toCharArray());
        assertEquals("Ann", vault.getString("name"));

        PrivateDataVault.deleteVault("v");
        assertFalse(PrivateDataVault.vaultExists("v"));
        assertEquals(3, code(() -> PrivateDataVault.getVault("v")));
    }

    @Test
    public void passwordPolicyIsKeptAndEnforced() {
        // A null password creates the vault with the default password, which isDefaultPasswordUsed
        // then reports.
        PrivateDataVault vault = PrivateDataVault.createVault("v", (char[]) null);
        assertTrue(vault.isDefaultPasswordUsed());
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        policy.setIsDefaultPasswordAllowed(false);
        policy.setMinLength(8);
        policy.setHasDigits(true);
        policy.setFingerprintEnabled(false);
        vault.setPasswordPolicy(policy);
        vault.lock();
        assertEquals(8, vault.getPasswordPolicy().getMinLength());
        // The saved policy forbids the default password, so the null (default) unlock is refused
        // with 50, not 5.
        assertEquals(50, code(() -> vault.unlock((char[]) null)));
        // The two-argument form with null for the current password is accepted even though the
        // vault was locked just before.
        vault.modifyPassword(null, "longpass1".toCharArray());
        // "short1" has six characters, below the minimum of 8, so the change fails with 51.
        assertEquals(51, code(() -> vault.modifyPassword("short1".toCharArray())));
        // "nodigitshere" is long enough but contains no digit, so the change fails with 52
        // instead.
        assertEquals(52, code(() -> vault.modifyPassword("nodigitshere".toCharArray())));
        vault.lock();
        vault.unlock("longpass1".toCharArray());
        assertTrue(vault.getPasswordPolicy().getHasDigits());
        assertFalse(vault.getPasswordPolicy().getFingerprintEnabled());
    }

    @Test
    public void lockedVaultHasAPolicyBeforeOneIsSaved() {
        PrivateDataVault.createVault("v", "pw".toCharArray());
        PrivateDataVault vault = PrivateDataVault.getVault("v");
        // A vault still locked and never given a policy returns a policy object, not null.
        assertNotNull(vault.getPasswordPolicy());
        vault.unlock("pw".toCharArray());
        vault.setLockTimeout(5);
        assertEquals(5, vault.getLockTimeout());
    }

    @Test
    public void lockTimeoutAndRetryLimit() throws Exception {
        PrivateDataVault vault = PrivateDataVault.createVault("v", "pw".toCharArray());
        vault.setLockTimeout(1);
        vault.setRetryLimit(2);
        assertEquals(1, vault.getLockTimeout());
        assertEquals(2, vault.getRetryLimit());
        assertFalse(vault.isLocked());
        // The timeout is 1 second, so sleeping 1100 ms passes it and the next isLocked must report
        // the vault locked.
        Thread.sleep(1100);
        assertTrue(vault.isLocked());
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        vault.unlock("pw".toCharArray());
        vault.lock();
        // The good unlock before this reset the failure count, so with a limit of 2 these two
        // failures leave the vault in place.
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        assertTrue(PrivateDataVault.vaultExists("v"));
        // The third failure passes the limit of 2, so the vault is deleted and this call reports
        // code 3, not 5.
        assertEquals(3, code(() -> vault.unlock("bad".toCharArray())));
        assertFalse(PrivateDataVault.vaultExists("v"));
    }

    @Test
    public void legacyVaultIsUpgradedOnUnlock() throws Exception {
        SQLiteDatabase db = context.openOrCreateDatabase(PrivateVaultDatabase.DATABASE_NAME, 0, null);
        // Builds the version 1 layout by renaming the current table to DATA_VAULT, so the vault is
        // found in the old format.
        db.execSQL(PrivateVaultDatabase.SQL_CREATE_TABLE.replace("DATA_VAULT_2", "DATA_VAULT"));
        db.setVersion(1);
        VaultTestSupport.writeV1Vault(cv -> db.insert("DATA_VAULT", null, cv), "old", "pw1");
        db.close();

        assertTrue(PrivateDataVault.vaultExists("old"));
        PrivateDataVault vault = PrivateDataVault.getVault("old");
        assertTrue(vault.isLocked());
        // The retry limit written with the old vault can be read before any unlock, and still
        // reads 3 after the upgrade.
        assertEquals(3, vault.getRetryLimit());
        vault.unlock("pw1".toCharArray());
        assertEquals("Ann", vault.getString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("blob"));
        assertEquals(3, vault.getRetryLimit());

        // A fresh handle opened after the upgrade must still unlock with the same password and see
        // the same data.
        PrivateDataVault again = PrivateDataVault.getVault("old");
        again.unlock("pw1".toCharArray());
        assertEquals("Ann", again.getString("name"));
    }

    @Test
    public void encryptsBytesAndStreams() throws Exception {
        PrivateDataVault vault = PrivateDataVault.createVault("v", "pw".toCharArray());
        byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = vault.encrypt(plain);
        // Checks only that the plain word does not appear in the ciphertext; ISO-8859-1 maps each
        // byte to one character.
        assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains("hello"));
        assertArrayEquals(plain, vault.decrypt(cipher));

        byte[] data = new byte[40000];
        new Random(1).nextBytes(data);
        // 40000 random bytes from a fixed seed make the stream round trip repeatable from run to
        // run.
        assertArrayEquals(data, VaultTestSupport.streamRoundTrip(vault, data));
    }

    @Test
    public void decryptsStreamsReadInPiecesAndReportsCorruptOnes() throws Exception {
        PrivateDataVault vault = PrivateDataVault.createVault("v", "pw".toCharArray());
        byte[] data = new byte[100000];
        new Random(2).nextBytes(data);
        byte[] encrypted = VaultTestSupport.encryptStream(vault, data);
        assertArrayEquals(data, VaultTestSupport.decryptStream(vault, VaultTestSupport.inPieces(encrypted)));

        byte[] corrupt = VaultTestSupport.encryptStream(vault, new byte[100]);
        // Flipping the low bit of the final byte must make stream decryption throw rather than
        // return altered data.
        corrupt[corrupt.length - 1] ^= 1;
        assertThrows(DataVaultException.class,
                () -> VaultTestSupport.decryptStream(vault, new ByteArrayInputStream(corrupt)));
    }
}
