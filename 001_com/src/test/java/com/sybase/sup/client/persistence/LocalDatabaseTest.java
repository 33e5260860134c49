/*
 * Runs the local database and entity jobs against a demo model, each test on its own database
 * named from nanoTime. setUp only names that database, and the first test shows it does not exist
 * yet. Customers are local entities with keys set by the caller. Sales get generated ids and keep
 * pending, original and downloaded rows. The tests cover lookups, Query filtering, sorting,
 * paging, joins and subqueries, key generator rows, subscriptions and transactions, and check
 * errors through the PersistenceException codes returned by the code helper.
 */
package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.Customer;
import com.example.model.DemoDB;
import com.example.model.DemoMetaData;
import com.example.model.Sale;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AttributeTest;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.SortCriteria;
import com.sybase.reflection.NoSuchAttributeException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database and entity jobs, through the model that generated code would provide. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private DatabaseDelegate db;

    @Before
    public void setUp() {
        // init returns the delegate used by the database-level calls; the nanoTime suffix keeps
        // each test's data apart.
        db = DemoDB.init(RuntimeEnvironment.getApplication(), "t" + System.nanoTime());
    }

    private static Customer customer(int id, String name) {
        Customer c = (Customer) DemoDB.customers.newEntity();
        c.setId(id);
        c.setName(name);
        c.save();
        return c;
    }

    /**
     * A sale is built with new rather than newEntity and has no id set; it receives one on save.
     */
    private static Sale sale(int customerId, String item) {
        Sale s = new Sale();
        s.setCustomerId(customerId);
        s.setItem(item);
        s.save();
        return s;
    }

    private static Customer findCustomer(int id) {
        return (Customer) DemoDB.customers.findEntityWithKey(id);
    }

    /**
     * Looks a sale up by id within one row state, returning the first match or null.
     */
    private static Sale findSale(Sale s, EntityDelegate.EntityState state) {
        GenericList found = DemoDB.sales.findEntities(new String[] {"id"}, new Object[] {s.getId()}, state);
        return found.size() == 0 ? null : (Sale) found.get(0);
    }

    private static int code(Runnable r) {
        try {
            r.run();
        } catch (PersistenceException e) {
            return e.getErrorCode();
        }
        fail("no error");
        return 0;
    }

    /**
     * Joins names with single spaces in result order, so each expected string also checks the
     * order.
     */
    private static String names(GenericList customers) {
        StringBuilder b = new StringBuilder();
        for (Object c : customers) {
            b.append(((Customer) c).getName()).append(' ');
        }
        return b.toString().trim();
    }

    /**
     * Reads column 1 as text and column 2 as an int, to match the name-and-count selects it is
     * used with.
     */
    private static String rows(QueryResultSet rs) {
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void createOpenCheckCleanAndDeleteTheDatabase() {
        assertFalse(db.databaseExists());
        assertTrue(db.createDatabase());
        // A second createDatabase returns false, because the database is already there.
        assertFalse(db.createDatabase());
        assertTrue(db.databaseExists());
        assertTrue(db.createNonexistentTables().isEmpty()); // every table of the model is there
        customer(1, "Ann");
        Sale s = sale(1, "tea");
        db.cleanAllData(true); // keeps the client-only tables
        assertEquals("Ann", findCustomer(1).getName());
        assertNull(DemoDB.sales.findEntityWithKey(s.getId()));
        // With false, the customers go too.
        db.cleanAllData(false);
        assertNull(findCustomer(1));
        db.deleteDatabase();
        assertFalse(db.databaseExists());
        db.openConnection(); // creates it again
        assertTrue(db.databaseExists());
        assertTrue(db.createNonexistentTables().isEmpty());
    }

    @Test
    public void localEntityIsCreatedUpdatedRefreshedAndDeleted() {
        Customer c = customer(7, "Ann");
        // A saved entity is no longer new.
        assertFalse(c.isNew());
        c.setName("Anna");
        c.save();
        c.setName("changed in memory");
        // refresh reloads from the database and drops the unsaved in-memory name.
        c.refresh();
        assertEquals("Anna", c.getName());
        assertEquals("Anna", findCustomer(7).getName());
        c.delete();
        assertNull(findCustomer(7));
        // Refreshing a deleted entity fails, because its row is gone.
        assertEquals(22400, code(c::refresh));
    }

    @Test
    public void synchronizedEntityKeepsPendingAndOriginalStateRows() {
        Sale s = sale(1, "tea");
        Sale next = sale(1, "milk");
        assertTrue(s.getId() > 0);
        assertTrue(next.getId() > s.getId()); // from the local key generator's batch
        assertTrue(s.isPending());
        assertTrue(s.isCreated());
        // The freshly read row carries PENDING_CREATE, so the pending state is stored in the row,
        // not only held in this object.
        assertEquals(AbstractEntity.PENDING_CREATE, ((Sale) DemoDB.sales.findEntityWithKey(s.getId())).getPendingChange());
        s.setItem("coffee");
        s.save();
        assertEquals("coffee", ((Sale) DemoDB.sales.findEntityWithKey(s.getId())).getItem());
        // The ORIGINAL row keeps the value from creation while the normal row shows the update. A
        // locally created sale has no DOWNLOAD row.
        assertEquals("tea", findSale(s, EntityDelegate.EntityState.ORIGINAL).getItem());
        assertNull(findSale(s, EntityDelegate.EntityState.DOWNLOAD));
        s.delete(); // a pending create is cancelled
        assertNull(DemoDB.sales.findEntityWithKey(s.getId()));
    }

    @Test
    public void changeOfADownloadedRowIsPendingUntilCancelled() {
        Sale s = new Sale();
        s.setItem("tea");
        s.create(false); // a row as a download writes it
        s.setItem("coffee");
        // Saving a change to such a row makes it a pending update, and the downloaded value stays
        // in the DOWNLOAD row.
        s.save();
        assertTrue(s.isUpdated());
        assertEquals("tea", findSale(s, EntityDelegate.EntityState.DOWNLOAD).getItem());
        assertEquals("coffee", findSale(s, EntityDelegate.EntityState.NORMAL).getItem());
        // cancelPending restores the downloaded value both in this object and in the NORMAL row.
        s.cancelPending();
        assertFalse(s.isPending());
        assertEquals("tea", s.getItem());
        assertEquals("tea", findSale(s, EntityDelegate.EntityState.NORMAL).getItem());
    }

    @Test
    public void entitiesAreFoundByKeyAndByAttributes() {
        customer(1, "Ann");
        customer(2, "Bob");
        customer(3, "Ann");
        assertEquals("Bob", findCustomer(2).getName());
        assertNull(findCustomer(4));
        // Both customers named Ann match and Bob does not.
        assertEquals("Ann Ann", names(DemoDB.customers.findEntitiesWithParam("name", "Ann")));
        assertEquals("Bob", ((Customer) EntityHelper.findEntityWithKey(DemoMetaData.CUSTOMER, 2)).getName());
        // Customer is found by one key value, and a list of two values is refused.
        assertEquals(21122, code(() -> DemoDB.customers.findEntityWithKeys(Arrays.asList((Object) 1, 2))));
        // One attribute name with zero values: the counts differ, and the call fails.
        assertEquals(21107, code(() -> DemoDB.sales.findEntities(new String[] {"item"}, new Object[0])));
    }

    @Test
    public void queriesFilterSortPageAndCount() {
        customer(1, "Ann");
        customer(2, "Bob");
        customer(3, "Cid");
        Query q = new Query();
        // name = Ann or id > 2 matches Ann (1) and Cid (3).
        q.setTestCriteria(AttributeTest.equal("name", "Ann").or(AttributeTest.greaterThan("id", 2)));
        // With the direction value 2, Cid (3) comes before Ann (1).
        q.setSortCriteria(new SortCriteria().add("id", 2));
        assertEquals("Cid Ann", names(DemoDB.customers.findWithQuery(q, Customer.class)));
        // getSize counts the filtered rows regardless of sorting: 2.
        assertEquals(2, DemoDB.customers.getSize(q));
        q.setSkip(1);
        q.setTake(1);
        // Skipping 1 and taking 1 of "Cid Ann" leaves Ann.
        assertEquals("Ann", names(DemoDB.customers.findWithQuery(q, Customer.class)));
        // Skip 1 and take 2 over ids 1, 2, 3 ordered by id give Bob and Cid.
        assertEquals("Bob Cid", names(DemoDB.customers.findWithSQL(1, 2,
                "select x.\"id\", x.\"name\" from \"co_customer\" x order by x.\"id\"", Customer.class)));
        Query unknown = new Query();
        unknown.setTestCriteria(AttributeTest.equal("colour", "red"));
        try {
            // A test on an attribute the metadata lacks fails the query, and the exception's cause
            // carries its own code.
            DemoDB.customers.findWithQuery(unknown, Customer.class);
            fail();
        } catch (PersistenceException e) {
            assertEquals(21012, e.getErrorCode());
            assertEquals(32000, ((NoSuchAttributeException) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void dynamicQueryJoinsGroupsAndSelectsItems() {
        customer(1, "Ann");
        customer(2, "Bob");
        customer(3, "Cid");
        sale(1, "tea");
        sale(1, "coffee");
        sale(2, "tea");
        // The join links customer c to sale s by id, and grouping by name counts the sales of each
        // customer.
        Query q = new Query().select("c.name, count(s.id) as n").from("Customer", "c")
                .join("Sale", "s", "c.id", "s.customerId").groupBy("c.name");
        q.orderBy("c.name", 1);
        assertEquals("Ann=2 Bob=1", rows(db.executeQuery(q))); // Cid has no sale
        // having filters the groups after they are counted, dropping Bob.
        q.having(AttributeTest.notEqual("c.name", "Bob"));
        assertEquals("Ann=2", rows(db.executeQuery(q)));
    }

    @Test
    public void dynamicQuerySelectsAnAttributeWithoutAliasAndStar() {
        customer(1, "Ann");
        // An item without an alias still resolves against the single entity in from.
        QueryResultSet rs = db.executeQuery(new Query().select("name").from("Customer", "c"));
        assertTrue(rs.next());
        assertEquals("Ann", rs.getString(1));
        rs = db.executeQuery(new Query().select("*").from("Customer", "c"));
        assertTrue(rs.next());
        // With *, columns are found by attribute name.
        assertEquals("Ann", rs.getStringByName("name"));
        customer(2, "Bob");
        sale(1, "tea");
        // The subquery yields the customer ids of sales that join a customer; only customer 1 has
        // a sale.
        Query sold = new Query().select("s.customerId").from("Sale", "s").join("Customer", "b", "s.customerId", "b.id");
        Query q = new Query();
        q.setDatabaseMetaData(DemoMetaData.INSTANCE);
        q.setTestCriteria(new AttributeTest("id", sold, AttributeTest.IN));
        assertEquals(1, DemoDB.customers.getSize(q)); // the count with a subquery
    }

    @Test
    public void connectedResultSetMovesBackAfterItsEnd() {
        customer(1, "Ann");
        customer(2, "Bob");
        customer(3, "Cid");
        Query q = new Query().select("c.name").from("Customer", "c");
        q.orderBy("c.id", 1);
        // Connected result set: after next runs past the end, absolute(2) still moves to the
        // second row, Bob.
        q.setConnectedResultSetEnabled(true);
        QueryResultSet rs = db.executeQuery(q);
        while (rs.next()) {
        }
        assertTrue(rs.absolute(2));
        assertEquals("Bob", rs.getString(1));
    }

    @Test
    public void keyRangeRowIsMergedOverTheStoredOne() {
        LocalKeyGenerator kg = LocalKeyGenerator.getInstance(DemoDB.PACKAGE);
        kg.nextBatch(); // the "*"/1 row now has next id 101
        LocalKeyGeneratorPK pk = new LocalKeyGeneratorPK();
        pk.setRemoteId("*");
        pk.setBatchId(1);
        // The row found by remote id and batch id is changed in memory, and merge writes it back.
        LocalKeyGenerator row = kg.find(pk);
        row.setNextId(500);
        kg.merge(row);
        assertEquals(500, kg.find(pk).getNextId());
        // Built from the delegate, the table and 100 as they stand, not loaded from the database,
        // but with the same remote id and batch id.
        LocalKeyGenerator fresh = new LocalKeyGenerator(db, DemoMetaData.LOCAL_KEY_GENERATOR.getTable(), 100);
        fresh.setRemoteId("*");
        fresh.setBatchId(1);
        fresh.setNextId(700);
        kg.merge(fresh); // same key: updates the row
        assertEquals(700, kg.find(pk).getNextId());
    }

    @Test
    public void subscriptionFoundByKeyIsSavedAgain() {
        SISSubscription s = new SISSubscription(db);
        s.setDeviceId("dev");
        s.setUsername("user");
        s.setDomain("default");
        s.setPackage(DemoDB.PACKAGE);
        s.setSyncGroup("default");
        s.setClientId("c1");
        s.save();
        // _pk gives the saved subscription's key. The found object is changed and saved again, and
        // a fresh find sees interval 30.
        SISSubscription found = s.find(s._pk());
        found.setInterval(30);
        found.save();
        assertEquals(30, s.find(s._pk()).getInterval());
    }

    @Test
    public void transactionCommitsOrRollsBackAllItsWrites() {
        LocalTransaction tx = db.beginTransaction();
        customer(1, "Ann");
        Sale s = sale(1, "tea"); // its own nested transaction ends with the outer one
        // Rolling back the outer transaction removes both the customer and the sale.
        tx.rollback();
        assertNull(findCustomer(1));
        assertNull(DemoDB.sales.findEntityWithKey(s.getId()));
        tx = db.beginTransaction();
        customer(1, "Ann");
        // Commit keeps the writes made after beginTransaction.
        tx.commit();
        assertEquals("Ann", findCustomer(1).getName());
    }
}
