/*
 * Checks that profiles, the last active profile and the push device id survive closing and
 * reopening the local profile database. reopen simulates a restart: through reflection it releases
 * DBManager's connection and clears ProfileManager's cached instance, so the next getInstance
 * starts over. A fresh application name makes the test start from a new database, and the name is
 * reset at the end.
 */
package com.sybase.afx.ulj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ianywhere.ultralitejni12.Connection;
import com.sybase.persistence.PushConfiguration;
import com.sybase.sup.client.mbs.RegistryUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profiles and their properties kept in the local profile database, across a reopen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    /** Closes the local profile database and forgets the loaded profiles, as a restarted app would. */
    private static ProfileManager reopen() throws Exception {
        DBManager dbm = DBManager.getInstance();
        // The fields localdbconn and profileManager are found by name through reflection, so
        // renaming either one makes this helper fail at run time with NoSuchFieldException.
        Field conn = DBManager.class.getDeclaredField("localdbconn");
        conn.setAccessible(true);
        if (conn.get(dbm) != null) {
            ((Connection) conn.get(dbm)).release();
            // Cleared after the release, so the field no longer holds the released connection.
            conn.set(dbm, null);
        }
        Field pm = ProfileManager.class.getDeclaredField("profileManager");
        pm.setAccessible(true);
        // The instance is null because the field is static.
        pm.set(null, null);
        return ProfileManager.getInstance();
    }

    @Test
    public void profilesAndTheirPropertiesLastAcrossAReopen() throws Exception {
        // RegistryUtil gets the Robolectric application as its context before any database use.
        RegistryUtil.setApplicationContext(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each run its own database name.
        DatabaseConfig.setApplicationName("p" + System.nanoTime()); // a new local profile database
        reopen();
        Profile p = new Profile();
        p.setName("main");
        p.setServerName("host");
        p.setServerPort(2480);
        p.setPackage("demo:1.0");
        p.setUnwiredAcceleratorUserName("ann");
        p.setSyncProtocol("https");
        p.save();
        Profile other = new Profile();
        other.setName("other");
        other.save();
        ProfileManager.getInstance().setLastActiveProfile(p);
        // The first call makes a device id and the second must return the same value, so the id is
        // stored, not made anew on each call.
        String generated = new PushConfiguration().getDeviceId(); // made once and stored
        assertEquals(generated, new PushConfiguration().getDeviceId());
        new PushConfiguration().setDeviceID("device-7");

        ProfileManager manager = reopen();
        // Both profiles, main and other, were saved before the reopen.
        assertEquals(2, manager.getProfiles().length);
        Profile back = manager.getProfile("main");
        assertEquals(p.getId(), back.getId());
        assertEquals("host", back.getServerName());
        assertEquals(2480, back.getServerPort());
        assertEquals("demo:1.0", back.getPackage());
        assertEquals("ann", back.getUnwiredAcceleratorUserName());
        assertEquals("https", back.getSyncProtocol());
        assertEquals(p.getId(), manager.getLastActiveProfile().getId());
        assertEquals("device-7", new PushConfiguration().getDeviceId());
        // The database name is built from server, port and package, with the ':' of the package
        // turned into '_' and ".rep" appended; the leading "p<digits>_" part, the application
        // name, is removed before comparing.
        assertEquals("host.2480.demo_1.0.rep", DBManager.getInstance().getDBName(back).replaceFirst("^p\\d+_", ""));

        back.setServerPort(2481);
        // After the next reopen there is still one main profile, now with port 2481, so save on a
        // loaded profile rewrites its row.
        back.save(); // updates the same row
        // Deleted through a profile loaded from the manager, not through the original object.
        manager.getProfile("other").delete();
        manager = reopen();
        assertEquals(1, manager.getProfiles().length);
        assertEquals(2481, manager.getProfile("main").getServerPort());
        assertNull(manager.getProfile("other"));
        // The last active profile was main, which still exists after the delete.
        assertNotNull(manager.getLastActiveProfile());
        // Resets the application name and reopens, so code that runs afterwards does not use this
        // test's database.
        DatabaseConfig.setApplicationName("");
        reopen();
    }
}
