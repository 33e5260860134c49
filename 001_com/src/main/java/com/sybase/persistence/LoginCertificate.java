package com.sybase.persistence;

import java.util.Date;

/**
 * A signed client certificate to log in with, filled by {@link CertificateStore}: the subject's
 * common name is the user name, and the signed certificate is the password.
 */
public class LoginCertificate {
	/**
	 * Package-private so that CertificateStore can fill them; only two are readable from outside.
	 */
	byte[] _distinguishedName;
	String _issuerCN;
	String _issuerDN;
	String _subjectCN;
	String _subjectDN;
	Date _notAfter;
	Date _notBefore;
	byte[] _signedCertificate;

	public String getSubjectCN() {
		return _subjectCN;
	}

	/**
	 * The array itself is returned, so a change by the caller changes this certificate.
	 */
	public byte[] getSignedCertificate() {
		return _signedCertificate;
	}
}
