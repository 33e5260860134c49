/*
 * Checks SQL tracing end to end under Robolectric. The messaging client's config sets the trace
 * file size and the connection profile's path picks the trace directory, both before the demo
 * database is initialized. Tracing is switched on only after createDatabase, and customer saves
 * are then read back from the trace file. The test keeps saving until a .bak file appears, then
 * switches tracing off and checks that the file stops growing.
 */
package com.sybase.afx.ulj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.model.Customer;
import com.example.model.DemoDB;
import com.sybase.mo.MessagingClientLib;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.DatabaseDelegate;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the connection profile's trace on, statements and bound values go to the trace file, which rolls over to .bak. */
@RunWith(RobolectricTestRunner.class)
public class SqlTraceTest {

    @After
    public void traceOffForOtherTests() {
        SqlTrace.ENABLED = false; // profile.enableTrace set it for the whole process
    }

    @Test
    public void statementsAndValuesAreTracedAndTheFileRollsOver() throws Exception {
        MessagingClientLib.initInstance("app"); // as Application's set-up does
        MessagingClientLib.getInstance().setConfigProperty(1303, 4); // trace size: 4 KB
        // A nanoTime suffix gives each run its own directory, so a trace or backup left by an
        // earlier run can't make the rollover checks pass early; mkdirs must create it anew.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trace" + System.nanoTime());
        assertTrue(dir.mkdirs());
        ConnectionProfile.setPath(dir.getPath());
        // The database name also gets a nanoTime suffix, so this run's rows don't meet rows from
        // an earlier run.
        DatabaseDelegate db = DemoDB.init(RuntimeEnvironment.getApplication(), "s" + System.nanoTime());
        db.createDatabase();
        ConnectionProfile profile = db.getConnectionProfile();
        profile.enableTrace(true, true);
        File trace = new File(dir, "demo_1_0_log.txt");
        File backup = new File(dir, "demo_1_0_log.txt.bak");

        Customer c = (Customer) DemoDB.customers.newEntity();
        c.setId(1);
        c.setName("Ann");
        c.save();
        String text = new String(Files.readAllBytes(trace.toPath()));
        // (?s) lets .* span line breaks, so the insert line may sit anywhere in the file; the line
        // must start with a millisecond timestamp and a bracketed field before the marker.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.*\\] SQL TRACE: insert .*co_customer.*"));
        assertTrue(text, text.contains("SQL TRACE:     setString(2, name, Ann)"));
        assertFalse(backup.exists());

        // Saving stops as soon as the .bak appears; the i < 40 bound makes a trace that never
        // rolls over fail the assertion below instead of looping on.
        for (int i = 2; i < 40 && !backup.exists(); i++) {
            c = (Customer) DemoDB.customers.newEntity();
            c.setId(i);
            c.setName("name " + i);
            c.save();
        }
        assertTrue(backup.exists());
        // The backup is larger than 4096 bytes, the 4 KB limit, and still holds the first save's
        // bound value.
        assertTrue(backup.length() > 4096);
        assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("setString(2, name, Ann)"));
        // The new trace holds only what came after the rollover, so it must be smaller than the
        // backup.
        assertTrue(trace.length() < backup.length());

        profile.enableTrace(false);
        long size = trace.length();
        c.setName("untraced");
        c.save();
        assertTrue(size == trace.length());
    }
}
