/*
 * Checks that a PKCS#12 file made on the fly with the JDK's keytool loads as a login certificate
 * whose subject CN and bytes match the file. It also checks that setting that certificate on a
 * connection profile takes the place of the profile's credentials, and that setting credentials
 * clears the certificate again. A wrong password and a missing path are both expected to fail with
 * the same error code. Each test writes its key store into its own temporary folder, so tests
 * share no files.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sybase.afx.util.BinaryUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A login certificate read from a PKCS#12 file and used as a connection profile's login. */
public class CertificateStoreTest {
    /**
     * A new folder for each test, removed after it; keyStore writes its .p12 files here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Makes a PKCS#12 file in the folder with the JDK's keytool: a key pair for the CN, under the password. */
    public static String keyStore(File folder, String cn, String password) throws Exception {
        File file = new File(folder, cn + ".p12");
        // keytool is taken from the running JVM's java.home, so the JDK that runs the tests also
        // makes the store. The key password equals the store password, and that one password is
        // what getSignedCertificateFromFile is given later.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "login", "-dname",
                "CN=" + cn + ", O=Demo", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        // Standard output and standard error are merged and read to the end before waitFor, so a
        // full pipe cannot stall keytool. The text becomes the assertion message when the exit
        // code is not 0.
        String out = new String(keytool.getInputStream().readAllBytes());
        assertEquals(out, 0, keytool.waitFor());
        return file.getPath();
    }

    @Test
    public void certificateFromFileBecomesTheProfilesLogin() throws Exception {
        String p12 = keyStore(folder.getRoot(), "ann", "secret");
        LoginCertificate cert = CertificateStore.getDefault().getSignedCertificateFromFile(p12, "secret");
        assertEquals("ann", cert.getSubjectCN());
        // The signed certificate bytes are expected to equal the whole .p12 file, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(p12).toPath()), cert.getSignedCertificate());

        ConnectionProfile profile = new ConnectionProfile("demo");
        profile.setCredentials(new LoginCredentials("bob", "pw"));
        profile.setCertificate(cert);
        assertEquals("ann", profile.getUserName());
        // With a certificate set, the profile reports the subject CN as the user name and the
        // Base64 form of the file bytes as the password.
        assertEquals(BinaryUtil.toStringBase64(cert.getSignedCertificate()), profile.getPassword());
        assertEquals(cert, profile.getCertificate());
        assertNull(profile.getCredentials()); // the certificate is the login now
        // Setting credentials again clears the certificate and restores the credential user name,
        // so the two kinds of login exclude each other.
        profile.setCredentials(new LoginCredentials("bob", "pw"));
        assertNull(profile.getCertificate());
        assertEquals("bob", profile.getUserName());
    }

    @Test
    public void wrongPasswordOrMissingFileFails() throws Exception {
        String p12 = keyStore(folder.getRoot(), "eve", "secret");
        // Two failing cases: the right file with a wrong password, and a path that does not exist.
        for (String[] args : new String[][] {{p12, "wrong"}, {p12 + ".gone", "secret"}}) {
            try {
                CertificateStore.getDefault().getSignedCertificateFromFile(args[0], args[1]);
                fail();
            } catch (PersistenceException e) {
                assertEquals(21012, e.getErrorCode());
            }
        }
    }
}
