package com.sybase.persistence;

import com.sybase.collections.StringList;

/**
 * <p>
 * A CertificateStore stores SSO certificates.
 * <br/>This is a Platform Independent, Interface Only component. Implementation and access
 * to the implementation need to be Platform Dependent. 
 * 
 * <p>
 * 
 */

public class CertificateStore{

	private CertificateStore(){}
	/**
	 * Created eagerly, so every accessor returns this same instance.
	 */
	private static CertificateStore instance = new CertificateStore();


	/**
	 * Get the local CertificateStore.
	 * @return the shared CertificateStore instance
	 */
	  
	 public static CertificateStore getDefault() {
		 return instance;
	 }
	

	/**
	 * Get the local CertificateStore. The storeName parameter is ignored.
	 * @param storeName
	 * @return the shared CertificateStore instance
	 */
	
	 public static CertificateStore localStore(String storeName){
		 // Returns the shared instance whatever storeName holds, including null.
		 return instance;		 
	 }

	/**
	 * Get a remote CertificateStore. Not supported.
	 * @param profile is used to get the remote url to the certificate store
	 */
	
	 public static CertificateStore remoteStore(ConnectionProfile profile){		
		 throw new UnsupportedOperationException();
	 }
	

	/**
	 * Returns an array of the filter certificate labels. Not supported.
	 */
	
	 public StringList certificateLabels(){
		 throw new UnsupportedOperationException();		 
	 }
	
	
	/**
	 * Returns an filtered array of certificate labels. Not supported.
	 * @param filterSubject is the Subject filter.
	 * @param filterIssuer is the Issuer filter.
	 */
	 public StringList certificateLabels(String filterSubject, String filterIssuer){
		 throw new UnsupportedOperationException();
	 }
	

	/**
	 * Get the corresponding SSO certificate from a certificate store. Not supported.
	 * @param label is the alias of the certificate store
	 */
	 public LoginCertificate getPublicCertificate(String label){
		 throw new UnsupportedOperationException();
	 }
	

	/**
	 * Get the corresponding SSO certificate from a certificate store. Not supported.
	 * @param label is the alias of the certificate store
	 * @param keyPass is the key pass
	 */
	 public LoginCertificate getSignedCertificate(String label, String keyPass){
		 throw new UnsupportedOperationException();
	 }
	

	/**
	  Read a pkcs12 file, get the private key using the keyPass
	  @param certBlobFilePath path of the pkcs12 certificate file
	  @param keyPass Private key password
	 */
	public LoginCertificate getSignedCertificateFromFile(String certBlobFilePath, String keyPass) {
		
		// Every failure, including a bad password, a missing file or an encoding error, is
		// rethrown as PersistenceException 21012 with the cause attached.
		try {
			SSOCertManager.CertInfo cert = SSOCertManager.getCertInfoFromFile(certBlobFilePath, keyPass);

			LoginCertificate certificate = new LoginCertificate();
			// The distinguished name is kept twice: as UTF-8 bytes here and as a string in
			// _subjectDN.
			certificate._distinguishedName = cert.sSubject.getBytes("UTF-8");
			certificate._issuerCN = cert.sIssuerCN;
			certificate._issuerDN = cert.sIssuer;
			certificate._notAfter = cert.dtNotAfter;
			certificate._notBefore = cert.dtNotBefore;
			// The file is opened a second time to import the blob, so it must still be there and
			// readable after the info read above.
			certificate._signedCertificate = SSOCertManager.importCertBlobFromFile(certBlobFilePath, keyPass, cert);
			certificate._subjectCN = cert.sSubjectCN;
			certificate._subjectDN = cert.sSubject;

			return certificate;
			} catch (Exception exc) {
                    throw new PersistenceException(21012, exc);
			}
	}


	

}
