// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Where the synchronization server is. The stand-in server is a consolidated H2 database served
 * over TCP at host:port (see SyncParms); the URL suffix, extra parameters, end-to-end key and
 * compression settings are kept but carry no meaning for it.
 */
public class StreamHTTPParms {
    String host = "localhost";
    int port;
    String urlSuffix;
    String extraParameters;
    String e2eePublicKey;
    boolean zlibCompression;
    int zlibUploadWindowSize;
    int zlibDownloadWindowSize;

    StreamHTTPParms() {
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setURLSuffix(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    public void setExtraParameters(String extraParameters) {
        this.extraParameters = extraParameters;
    }

    public void setE2eePublicKey(String key) {
        e2eePublicKey = key;
    }

    public void setZlibCompression(boolean on) {
        zlibCompression = on;
    }

    public void setZlibUploadWindowSize(int size) {
        zlibUploadWindowSize = size;
    }

    public void setZlibDownloadWindowSize(int size) {
        zlibDownloadWindowSize = size;
    }
}
