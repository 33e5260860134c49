/*
 * Exercises three persistence jobs against a fresh local database built in setUp: change-log rows
 * written as a download would write them and read back by query, personalization keys saved,
 * stored and reloaded, and log records kept by level and submitted as operation replays. Each test
 * works through the generated demo model (DemoDB, DemoRuntimeEntities and the demo entity classes)
 * and checks results through the DatabaseDelegate that DemoDB.init returns, so setUp has to run
 * before any helper or test body.
 */
package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.model.ChangeLogImpl;
import com.example.model.DemoDB;
import com.example.model.DemoPersonalizationParameters;
import com.example.model.DemoRuntimeEntities;
import com.example.model.LogRecordImpl;
import com.example.model.DemoOperationReplay;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLogger;
import com.sybase.persistence.AttributeTest;
import com.sybase.persistence.ChangeLog;
import com.sybase.persistence.LogLevel;
import com.sybase.persistence.Logger;
import com.sybase.persistence.Query;
import com.sybase.persistence.SortCriteria;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change log, personalization keys and log records, through the model that generated code would provide. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceJobsTest {
    private DatabaseDelegate db;

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test its own database name, so rows saved by one test are
        // not seen by the next; createDatabase follows before any entity is saved.
        db = DemoDB.init(RuntimeEnvironment.getApplication(), "p" + System.nanoTime());
        db.createDatabase();
    }

    /**
     * Fills a change-log row through its numbered attributes; the getters read back in
     * changeLogsAreFoundByQuery show the order: entity type, surrogate key, operation, root entity
     * type, root surrogate key.
     */
    private static void changeLog(int type, long key, char op, int rootType, long rootKey) {
        ChangeLogImpl c = (ChangeLogImpl) DemoRuntimeEntities.changeLogs.newEntity();
        c.setAttributeInt(1, type);
        c.setAttributeLong(2, key);
        c.setAttributeChar(3, op);
        c.setAttributeInt(4, rootType);
        c.setAttributeLong(5, rootKey);
        c.save(); // as a download writes it
    }

    @Test
    public void changeLogsAreFoundByQuery() {
        changeLog(2, 11, 'I', 0, 0);
        changeLog(2, 12, 'U', 1, 5);
        changeLog(1, 13, 'D', 0, 0);
        Query q = new Query();
        // Only the two rows of entity type 2 match, and the sort on surrogateKey returns key 12
        // before key 11, as the assertions below expect.
        q.setTestCriteria(AttributeTest.equal("entityType", 2));
        q.setSortCriteria(new SortCriteria().add("surrogateKey", 2));
        GenericList<ChangeLog> logs = db.getChangeLogs(q);
        assertEquals(2, logs.size());
        ChangeLog first = logs.get(0);
        assertEquals(12, first.getSurrogateKey());
        assertEquals('U', first.getOperationType());
        assertEquals(1, first.getRootEntityType());
        assertEquals(5, first.getRootSurrogateKey());
        assertEquals('I', logs.get(1).getOperationType());
        // An empty Query applies no test, so all three rows come back.
        assertEquals(3, db.getChangeLogs(new Query()).size());
    }

    @Test
    public void personalizationKeysAreSavedEncodedAndLoadedBack() {
        DemoPersonalizationParameters pp = (DemoPersonalizationParameters) db.getPersonalizationParameters();
        assertEquals("north", pp.getValue("region"));
        assertEquals(10, pp.getValue("maxItems"));
        // Attribute indices 1, 3, 5, 7 and 9 are the keys region, pin, maxItems, token and note,
        // as the getValue checks further down show.
        pp.setAttributeString(1, "south");
        pp.setAttributeString(3, "1234");
        pp.setAttributeInt(5, 25);
        pp.setAttributeString(7, "secret");
        pp.setAttributeString(9, "session only");
        pp.save();
        assertEquals("session only", pp.getValue("note"));

        // Reads the client personalization table directly to see how the pin is stored: not as the
        // plain 1234, but in a form that StringUtil.decode turns back into 1234.
        ClientPersonalizationDelegate clients = new ClientPersonalizationDelegate(db);
        clients.setTableName(DemoRuntimeEntities.CLIENT_PERSONALIZATION_TABLE);
        String stored = null;
        for (ClientPersonalization c : clients.findAll()) {
            if (c.getKey_name().equals("pin")) stored = c.getValue();
        }
        assertNotEquals("1234", stored);
        assertEquals("1234", StringUtil.decode(stored));

        // A new instance loaded from storage shows the saved values outlived the object pp that
        // wrote them.
        DemoPersonalizationParameters fresh = new DemoPersonalizationParameters();
        fresh.load();
        assertEquals("south", fresh.getValue("region"));
        assertEquals("1234", fresh.getValue("pin"));
        assertEquals(25, fresh.getValue("maxItems"));
        assertEquals("secret", fresh.getValue("token"));
        assertEquals("", fresh.getValue("note")); // session keys are not stored
    }

    @Test
    public void resetReloadsStoredKeys() {
        DemoPersonalizationParameters pp = (DemoPersonalizationParameters) db.getPersonalizationParameters();
        pp.setAttributeString(1, "south");
        pp.setAttributeInt(5, 25);
        pp.save();
        // This change is never saved, so after cleanAllData the region reads the saved south
        // again.
        pp.setAttributeString(1, "changed, not saved");
        db.cleanAllData(true); // keeps client-only tables, clears the server's, resets the parameters
        assertEquals("south", pp.getValue("region"));
    }

    @Test
    public void loggerWritesRecordsAtOrAboveItsLevelAndSubmitsThem() {
        Logger log = db.getLogger();
        // With the level at WARN the info call is dropped, leaving three records: warn, error and
        // fatal.
        log.setLogLevel(LogLevel.WARN);
        log.info("not kept");
        log.warn("disk low");
        log.error("write failed");
        log.fatal("gone");
        Query all = new Query();
        // The sort on level puts the WARN record first, which is why records.get(0) is the warn
        // record.
        all.setSortCriteria(new SortCriteria().add("level", 1));
        GenericList records = DemoRuntimeEntities.logRecords.findWithQuery(all, LogRecordImpl.class);
        assertEquals(3, records.size());
        LogRecordImpl warn = (LogRecordImpl) records.get(0);
        assertEquals(LogLevel.WARN, warn.getLevel());
        assertEquals("disk low", warn.getMessage());
        assertNotNull(warn.getTimestamp());
        assertTrue(warn.isPending());

        db.submitLogRecords();
        warn.refresh();
        assertEquals(warn.getReplayCounter(), warn.getReplayPending()); // sent, waiting for the server
        // The three kept records give three operation replays.
        assertEquals(3, DemoRuntimeEntities.operationReplays.findWithQuery(new Query(), DemoOperationReplay.class).size());
    }

    @Test
    public void logRecordQuerySelectsOneEntitysRecordsNewestRequestFirst() {
        for (String[] r : new String[][] {{"Sale", "7", "1"}, {"Sale", "7", "2"}, {"Sale", "8", "3"}}) {
            // Builds each record through the logger, then tags it with component, entity key and
            // request id; two records belong to Sale 7, one to Sale 8.
            LogRecordImpl record = (LogRecordImpl) ((AbstractLogger) db.getLogger()).newLogRecord(LogLevel.INFO, "req " + r[2]);
            record.setComponent(r[0]);
            record.setEntityKey(r[1]);
            record.setRequestId(r[2]);
            record.save();
        }
        GenericList found = DemoRuntimeEntities.logRecords.findWithQuery(
                AbstractEntity.getLogRecordQuery("Sale", "7"), LogRecordImpl.class);
        // The query keeps the two Sale 7 records and puts request 2 ahead of request 1.
        assertEquals(2, found.size());
        assertEquals("req 2", ((LogRecordImpl) found.get(0)).getMessage());
    }
}
