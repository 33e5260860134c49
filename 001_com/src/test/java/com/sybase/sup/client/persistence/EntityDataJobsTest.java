/*
 * Runs big string and big binary attributes, metadata access by name, JSON conversion and observer
 * notification against a demo model, with a new database for each test. Big values follow an open,
 * write or read, close cycle. Their copy methods move the value to and from files in the app's
 * files directory. Error cases are checked through the codes PersistenceException carries,
 * collected by the code helper.
 */
package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.Customer;
import com.example.model.DemoDB;
import com.example.model.DemoMetaData;
import com.example.model.DemoRuntimeEntities;
import com.example.model.Document;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.persistence.BigBinary;
import com.sybase.persistence.BigString;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.PersistenceException;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DataChangedEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Big string and big binary attributes, and metadata, JSON and observer jobs, through the model. */
@RunWith(RobolectricTestRunner.class)
public class EntityDataJobsTest {
    private File dir;

    @Before
    public void setUp() {
        // A nanoTime-based name gives each test its own database file, so keys such as 1 and 2
        // never clash between tests; the database is created at once.
        DemoDB.init(RuntimeEnvironment.getApplication(), "e" + System.nanoTime()).createDatabase();
        // copyToFile writes here and copyFromFile reads from here.
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static Document document(int id, String title) {
        // Entities come from the runtime entity set and are saved at once, so each big value test
        // starts from a stored row.
        Document d = (Document) DemoRuntimeEntities.documents.newEntity();
        d.setId(id);
        d.setTitle(title);
        d.save();
        return d;
    }

    /**
     * Returns the error code of the PersistenceException the runnable throws; a runnable that
     * returns normally fails the test. The return after fail is never reached, because fail
     * throws.
     */
    private static int code(Runnable r) {
        try {
            r.run();
        } catch (PersistenceException e) {
            return e.getErrorCode();
        }
        fail("no error");
        return 0;
    }

    @Test
    public void bigStringIsWrittenSoughtReadAndCopied() throws Exception {
        Document d = document(1, "notes");
        BigString body = d.getBody();
        // Opened at position 0 on an empty value; the writes then append, so "hello " and "world"
        // join to 6 + 5 = 11 characters.
        body.openForWrite(0);
        body.write("hello ");
        body.write("world");
        body.close();
        assertEquals(11, body.getLength());
        body.openForRead();
        body.seek(6);
        assertEquals("wor", body.read(3));
        // Position counts the characters passed: seek to 6 plus 3 read gives 9.
        assertEquals(9, body.getPosition());
        body.seek(0); // back: read again from the start
        assertEquals("hello", body.read(5));
        body.close();

        File out = new File(dir, "body.txt");
        // Works on a closed value; the whole text lands in the file.
        body.copyToFile(out.getPath());
        assertEquals("hello world", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        File in = new File(dir, "in.txt");
        Files.write(in.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        // copyFromFile replaces the value and saves it: a fresh findEntityWithKey sees the new
        // text while the title stays "notes".
        body.copyFromFile(in.getPath());
        Document found = (Document) DemoRuntimeEntities.documents.findEntityWithKey(1);
        assertEquals("from a file", found.getBody().getValue());
        // "from a file" is also 11 characters, so the stored length matches the new text.
        assertEquals(11, found.getBody().getLength());
        assertEquals("notes", found.getTitle());
    }

    @Test
    public void unknownBigStringLengthIsCountedUnderMbs() throws Exception {
        Document d = document(5, "notes");
        BigString body = d.getBody();
        body.openForWrite(0);
        body.write("hello world");
        body.close();
        ConnectionWrapper conn = DemoDB.db.acquireDBWriteConnection();
        try {
            // Sets the stored length to -1 on every row, the unknown length this test is about.
            ManagedStatement ms = ManagedStatement.prepare(conn, "update \"co_document\" set \"body_length\" = -1");
            ms.execute();
            ms.close();
        } finally {
            DemoDB.db.releaseDBConnection();
        }
        // Switched for this block only; the finally block restores it even when an assertion
        // fails.
        MbsSynchronizationTest.setSyncType(ContextRepository.SyncType.MBS);
        try {
            body.refresh();
            assertEquals(11, body.getLength()); // counted from the value and stored
            // A second entity loaded from the database also reports 11, so the counted length
            // reached the row.
            assertEquals(11, ((Document) DemoRuntimeEntities.documents.findEntityWithKey(5)).getBody().getLength());
        } finally {
            MbsSynchronizationTest.setSyncType(ContextRepository.SyncType.RBS); // as DemoDB.init set it
        }
    }

    @Test
    public void bigBinaryIsWrittenSoughtReadAndCopied() throws Exception {
        Document d = document(2, "photo");
        BigBinary image = d.getImage();
        // A new entity's binary value starts out null.
        assertTrue(image.isNull());
        image.openForWrite(0);
        image.write(new byte[] {1, 2, 3});
        // write and writeByte both append: 3 bytes plus 1 gives a length of 4.
        image.writeByte((byte) 4);
        image.close();
        assertEquals(4, image.getLength());
        image.openForRead();
        image.seek(2);
        // Asking for 10 bytes from position 2 returns only the 2 that are left, {3, 4}.
        assertArrayEquals(new byte[] {3, 4}, image.read(10));
        assertNull(image.read(10)); // end
        image.close();

        File out = new File(dir, "image.bin");
        image.copyToFile(out.getPath());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(out.toPath()));
        // The same file is reused: it is overwritten with two bytes, and copying it in replaces
        // the four-byte value.
        Files.write(out.toPath(), new byte[] {9, 8});
        image.copyFromFile(out.getPath());
        assertArrayEquals(new byte[] {9, 8},
                ((Document) DemoRuntimeEntities.documents.findEntityWithKey(2)).getImage().getValue());
    }

    @Test
    public void bigValuesRefuseUnopenedUnsavedAndOutOfOrderUse() {
        Document d = document(3, "rules");
        BigString body = d.getBody();
        assertEquals(23000, code(() -> body.read(5))); // not opened
        // close on a value that was never opened fails with the same code as read.
        assertEquals(23000, code(body::close));
        assertEquals(22401, code(() -> body.copyToFile(new File(dir, "null.txt").getPath()))); // null value
        body.openForWrite(0);
        body.write("abc");
        assertEquals(22900, code(body::getValue)); // still open
        // Seeking back to 1 while open for write is accepted; it is the write after it that fails.
        body.seek(1);
        assertEquals(23600, code(() -> body.write("x"))); // writes only append
        body.close();
        // After the refused write the value is still "abc", so the failed call changed nothing.
        assertEquals("abc", body.getValue());
        Document unsaved = (Document) DemoRuntimeEntities.documents.newEntity();
        // newEntity alone does not save the entity, and opening its big value for write is
        // refused.
        assertEquals(22600, code(() -> unsaved.getImage().openForWrite(0)));
    }

    @Test
    public void attributesAreReadAndSetAndOperationsInvokedByName() {
        Document d = document(4, "report");
        ClassMetaData md = d.getClassMetaData();
        // Attributes and operations are looked up by name on the entity's class metadata and then
        // applied to the given instance.
        assertEquals("report", md.getAttributeValue(d, md.getAttribute("title")));
        md.setAttributeValue(d, md.getAttribute("title"), "summary");
        assertEquals("summary", d.getTitle());
        // The operation is found either by name alone or by name plus parameter type names, and
        // both calls reach titled, which appends its argument to the current title.
        assertEquals("summary v2", md.invokeOperation(d, md.getOperation("titled"), new Object[] {" v2"}));
        assertEquals("summary!", md.invokeOperation(d, md.getOperation("titled", new String[] {"string"}),
                new Object[] {"!"}));
        try {
            md.getOperation("missing");
            fail();
        } catch (com.sybase.reflection.NoSuchOperationException e) {
            assertEquals(34000, e.getErrorCode());
        }
        Customer c = new Customer();
        try {
            // An operation taken from Document's metadata is passed to Customer's metadata, which
            // rejects it with the same code as an unknown name.
            c.getClassMetaData().invokeOperation(c, md.getOperation("titled"), new Object[] {""});
            fail(); // Customer has no operations
        } catch (com.sybase.reflection.NoSuchOperationException e) {
            assertEquals(34000, e.getErrorCode());
        }
    }

    @Test
    public void entityGoesToJsonAndBack() {
        Customer c = (Customer) DemoDB.customers.newEntity();
        c.setId(5);
        c.setName("Eve \"E\"");
        // The name contains double quotes, so the round trip through toString and JsonReader.parse
        // also checks quote escaping.
        JsonObject json = DemoDB.customers.toJsonObject(c);
        JsonObject parsed = (JsonObject) JsonReader.parse(json.toString());
        Customer back = (Customer) DemoDB.customers.fromJsonObject(parsed);
        assertEquals(5, back.getId());
        assertEquals("Eve \"E\"", back.getName());
    }

    @Test
    public void observersAreToldOfCreateUpdateAndDelete() {
        List<String> events = new ArrayList<String>();
        // A data set observer hears about any customer; the event type's string form is recorded.
        Observer all = (o, e) -> events.add(((DataChangedEvent) e).getEventType() + "");
        // A data changed observer is registered for key 6 only and records the first changed id.
        Observer one = (o, e) -> events.add("changed " + ((DataChangedEvent) e).getChangedElementIds()[0]);
        DemoMetaData.CUSTOMER.registerDataSetObserver(all);
        DemoMetaData.CUSTOMER.registerDataChangedObserver(6, one);
        Customer c = (Customer) DemoDB.customers.newEntity();
        c.setId(6);
        c.setName("Ann");
        c.save();
        c.setName("Anna");
        c.save();
        c.delete();
        DemoMetaData.CUSTOMER.unregisterDataSetObserver(all);
        DemoMetaData.CUSTOMER.unregisterDataChangedObserver(6, one);
        c.setId(7);
        c.save(); // nobody listens any more
        // The expected list shows the set observer told only of the create and the delete, and the
        // key observer told only of the update.
        assertEquals("[Added, changed 6, Deleted]", events.toString());
    }
}
