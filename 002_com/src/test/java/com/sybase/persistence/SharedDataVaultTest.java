/*
 * Covers the same vault behaviour as the private vault tests, but through DataVault and the shared
 * content provider. setUp registers DataVaultProvider under its authority before DataVault.init,
 * so resolver calls to DataProviderConstants.DATA_VAULT_CONTENT_URI reach it. The tests cover
 * vault ids with spaces and slashes, password changes and the password policy. They also cover the
 * lock timeout, the retry limit, upgrading a version 1 vault and encrypting bytes and streams.
 */
package com.sybase.persistence;

import static com.sybase.persistence.VaultTestSupport.code;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sybase.dataprovider.DataVaultProvider;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared vault, reached through the DataVault statics and the stand-in content provider. */
@RunWith(RobolectricTestRunner.class)
public class SharedDataVaultTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The provider is created under DataVaultProvider.AUTHORITY so the content resolver can
        // reach the vault rows through the provider's URI.
        Robolectric.buildContentProvider(DataVaultProvider.class).create(DataVaultProvider.AUTHORITY);
        DataVault.init(context);
    }

    @Test
    public void sharedVaultLifecycle() {
        DataVault.createVault("shared vault/1", "secret1".toCharArray());
        assertTrue(DataVault.vaultExists("shared vault/1"));
        // Ids are matched whole, so a prefix of an existing id is not reported as a vault.
        assertFalse(DataVault.vaultExists("shared vault"));
        // Creating a vault under an id already in use fails with code 1.
        assertEquals(1, code(() -> DataVault.createVault("shared vault/1", "x".toCharArray())));
        DataVault vault = DataVault.getVault("shared vault/1");
        assertTrue(vault.isLocked());
        assertEquals(5, code(() -> vault.unlock("wrong".toCharArray())));
        vault.unlock("secret1".toCharArray());
        vault.setString("name", "Ann");
        vault.setValue("blob", new byte[] {1, 2, 3});
        assertEquals("Ann", vault.getString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("blob"));
        // Reading the string item "name" as a binary value gives code 12, the mirror of reading
        // binary data as a string.
        assertEquals(12, code(() -> vault.getValue("name")));
        assertEquals(2, vault.getDataNames().length);
        vault.deleteValue("blob");
        assertNull(vault.getValue("blob"));
        assertEquals("name", vault.getDataNames()[0].getName());

        vault.modifyPassword("secret2".toCharArray());
        vault.lock();
        assertEquals(8, code(() -> vault.getString("name")));
        assertEquals(5, code(() -> vault.unlock("secret1".toCharArray())));
        vault.unlock("secret2".toCharArray());
        assertEquals("Ann", vault.getString("name"));

        DataVault.deleteVault("shared vault/1");
        assertFalse(DataVault.vaultExists("shared vault/1"));
        assertEquals(3, code(() -> DataVault.getVault("shared vault/1")));
    }

    @Test
    public void passwordPolicyIsKeptAndEnforced() {
        DataVault vault = DataVault.createVault("v", (char[]) null);
        assertTrue(vault.isDefaultPasswordUsed());
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        policy.setIsDefaultPasswordAllowed(false);
        policy.setMinLength(8);
        policy.setHasDigits(true);
        vault.setPasswordPolicy(policy);
        // The policy forbids the default password now in use, so setting the policy leaves the
        // vault locked.
        assertTrue(vault.isLocked());
        assertEquals(50, code(() -> vault.unlock((char[]) null)));
        assertTrue(vault.isLocked());
        // Supplying null as the current password with the two-argument form sets a new password on
        // the locked vault.
        vault.modifyPassword(null, "longpass1".toCharArray());
        assertEquals(8, vault.getPasswordPolicy().getMinLength());
        assertEquals(51, code(() -> vault.modifyPassword("short1".toCharArray())));
        assertEquals(52, code(() -> vault.modifyPassword("nodigitshere".toCharArray())));
        vault.lock();
        vault.unlock("longpass1".toCharArray());
        assertTrue(vault.getPasswordPolicy().getHasDigits());
    }

    @Test
    public void lockTimeoutAndRetryLimit() throws Exception {
        DataVault vault = DataVault.createVault("v", "pw".toCharArray());
        vault.setLockTimeout(1);
        vault.setRetryLimit(2);
        assertEquals(1, vault.getLockTimeout());
        assertEquals(2, vault.getRetryLimit());
        Thread.sleep(1100);
        assertTrue(vault.isLocked());
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        vault.unlock("pw".toCharArray());
        vault.lock();
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        assertTrue(DataVault.vaultExists("v"));
        // Unlike the private vault, the failure that passes the limit of 2 still reports code 5,
        // and the vault is gone afterwards.
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        assertFalse(DataVault.vaultExists("v"));
    }

    @Test
    public void modifyPasswordRestartsTheUnlockTime() throws Exception {
        DataVault vault = DataVault.createVault("v", "pw".toCharArray());
        vault.setLockTimeout(2);
        Thread.sleep(1300);
        vault.modifyPassword("pw2".toCharArray());
        Thread.sleep(1300);
        // 2600 ms have passed since creation, beyond the 2 s timeout, but only 1300 ms since the
        // password change, so the vault stays unlocked.
        assertFalse(vault.isLocked());
    }

    @Test
    public void legacyVaultIsUpgradedOnUnlock() throws Exception {
        // Writes the old-format rows straight through the content resolver, the same place the
        // shared vault reads them from.
        VaultTestSupport.writeV1Vault(
                cv -> context.getContentResolver().insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv), "old", "pw1");
        assertTrue(DataVault.vaultExists("old"));
        DataVault vault = DataVault.getVault("old");
        assertTrue(vault.isLocked());
        // Before unlocking, the upgraded vault reports that the default password is not in use,
        // since it was created with "pw1".
        assertFalse(vault.isDefaultPasswordUsed());
        assertEquals(3, vault.getRetryLimit());
        // A wrong password on the old vault is refused with 5, and the upgrade does not happen
        // until the right one is given.
        assertEquals(5, code(() -> vault.unlock("bad".toCharArray())));
        char[] password = "pw1".toCharArray();
        vault.unlock(password);
        assertEquals("Ann", vault.getString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, vault.getValue("blob"));
        assertEquals(3, vault.getRetryLimit());

        DataVault again = DataVault.getVault("old");
        again.unlock("pw1".toCharArray());
        assertEquals("Ann", again.getString("name"));
    }

    @Test
    public void encryptsBytesAndStreams() throws Exception {
        DataVault vault = DataVault.createVault("v", "pw".toCharArray());
        byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = vault.encrypt(plain);
        assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains("hello"));
        assertArrayEquals(plain, vault.decrypt(cipher));

        byte[] data = new byte[40000];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, VaultTestSupport.streamRoundTrip(vault, data));
    }

    @Test
    public void decryptsStreamsReadInPieces() throws Exception {
        DataVault vault = DataVault.createVault("v", "pw".toCharArray());
        byte[] data = new byte[100000];
        new Random(2).nextBytes(data);
        byte[] encrypted = VaultTestSupport.encryptStream(vault, data);
        assertArrayEquals(data, VaultTestSupport.decryptStream(vault, VaultTestSupport.inPieces(encrypted)));
    }
}
