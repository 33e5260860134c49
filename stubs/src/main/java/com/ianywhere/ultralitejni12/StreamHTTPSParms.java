// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Secure stream settings; the stand-in server is reached the same way as over HTTP.
 */
public class StreamHTTPSParms extends StreamHTTPParms {
    String trustedCertificates;

    StreamHTTPSParms() {
    }

    public void setTrustedCertificates(String certificates) {
        trustedCertificates = certificates;
    }
}
