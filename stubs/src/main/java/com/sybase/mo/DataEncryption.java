// Replacement of the messaging client (stubs/): the password of the client's local store. The
// replacement keeps its settings in a plain file, so the password, always null here, is not used.
package com.sybase.mo;

public class DataEncryption {
    private DataEncryption() {
    }

    public static void setPassword(String password) {
        // nothing to encrypt: see the comment at the top
    }
}
