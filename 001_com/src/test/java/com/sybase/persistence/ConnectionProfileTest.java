/*
 * Checks that a profile loaded with find, then given new stream parameters and saved again, keeps
 * the new URL suffix, "/b", rather than the one saved first.
 */
package com.sybase.persistence;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void streamParametersChangedOnAFoundProfileAreSaved() throws Exception {
        // setPath is static, so every profile saved and found after this call lives under this
        // test's temporary folder.
        ConnectionProfile.setPath(folder.getRoot().getPath());
        ConnectionProfile profile = new ConnectionProfile("sync");
        profile.setNetworkStreamParams("url_suffix=/a");
        profile.save();
        ConnectionProfile found = ConnectionProfile.find("sync");
        found.setNetworkStreamParams("url_suffix=/b");
        found.save();
        assertEquals("/b", ConnectionProfile.find("sync").getStreamParams().getUrl_Suffix());
    }
}
