// Replacement of the messaging client's certificate helper (stubs/): reads the first certificate
// of a PKCS#12 file with the JDK's KeyStore.
package com.sybase.persistence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class SSOCertManager {
    private SSOCertManager() {
    }

    /** Names and validity of a certificate. */
    public static class CertInfo {
        public String sSubject;
        public String sSubjectCN;
        public String sIssuer;
        public String sIssuerCN;
        public Date dtNotBefore;
        public Date dtNotAfter;

        public CertInfo(X509Certificate certificate) {
            sSubject = certificate.getSubjectX500Principal().getName();
            sSubjectCN = commonName(sSubject);
            sIssuer = certificate.getIssuerX500Principal().getName();
            sIssuerCN = commonName(sIssuer);
            dtNotBefore = certificate.getNotBefore();
            dtNotAfter = certificate.getNotAfter();
        }
    }

    /** The first certificate of the file; throws if the password or the file is wrong. */
    public static CertInfo getCertInfoFromFile(String p12Path, String keyPass) throws Exception {
        return new CertInfo(firstCertificate(p12Path, keyPass));
    }

    /**
     * The file's bytes, once it is seen to open with the password and to hold the certificate that
     * certInfo describes.
     */
    public static byte[] importCertBlobFromFile(String p12Path, String keyPass, CertInfo certInfo) throws Exception {
        CertInfo found = new CertInfo(firstCertificate(p12Path, keyPass));
        if (certInfo != null && !found.sSubject.equals(certInfo.sSubject)) {
            throw new GeneralSecurityException("the certificate of " + p12Path + " is not " + certInfo.sSubject);
        }
        return Files.readAllBytes(Paths.get(p12Path));
    }

    private static X509Certificate firstCertificate(String p12Path, String keyPass) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12Path)) {
            store.load(in, keyPass == null ? new char[0] : keyPass.toCharArray());
        }
        for (String alias : Collections.list(store.aliases())) {
            Certificate certificate = store.getCertificate(alias);
            if (certificate instanceof X509Certificate) {
                return (X509Certificate) certificate;
            }
        }
        throw new GeneralSecurityException("no certificate in " + p12Path);
    }

    /** The CN of an RFC 2253 name, unescaped, or null. */
    private static String commonName(String distinguishedName) {
        Matcher cn = Pattern.compile("(?:^|,)\\s*CN=((?:\\\\.|[^,\\\\])*)", Pattern.CASE_INSENSITIVE).matcher(distinguishedName);
        return cn.find() ? cn.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
