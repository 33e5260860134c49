/*
 * Runs a data vault and a local database through one fixed sequence of calls and prints each
 * result through show; nothing is asserted, so the printed lines are the only output. The vault's
 * stored string becomes the first customer's name, which ties the two halves together. The
 * database is created before any entity is saved, and the saved customers are then read back by
 * key and by a filtered, sorted query.
 */
package com.example;

import android.content.Context;

import com.example.model.Customer;
import com.example.model.DemoDB;
import com.example.model.Sale;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AttributeTest;
import com.sybase.persistence.PrivateDataVault;
import com.sybase.persistence.Query;
import com.sybase.persistence.SortCriteria;
import com.sybase.sup.client.persistence.DatabaseDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, run in Robolectric as the Android host: a data vault holds the
 * user's name, and a local database holds customers (local only) and their sales (synchronized).
 * Prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoExample {

    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        PrivateDataVault.init(context);
        PrivateDataVault vault = PrivateDataVault.createVault("demoVault", "s3cret".toCharArray());
        show("createVault(\"demoVault\"); isLocked()", vault.isLocked());
        vault.lock();
        show("lock(); isLocked()", vault.isLocked());
        // The vault is fetched again by name after the lock, then unlocked with the same password
        // it was created with, before its string is set and read.
        vault = PrivateDataVault.getVault("demoVault");
        vault.unlock("s3cret".toCharArray());
        show("getVault(\"demoVault\").unlock(password); isLocked()", vault.isLocked());
        vault.setString("user", "Ann");
        show("setString(\"user\", \"Ann\")", "done");
        show("getString(\"user\")", vault.getString("user"));

        // The exists check is printed both before and after createDatabase, so the two lines show
        // the creation taking effect.
        DatabaseDelegate db = DemoDB.init(context, "demo.udb");
        show("databaseExists()", db.databaseExists());
        show("createDatabase()", db.createDatabase());
        show("databaseExists()", db.databaseExists());

        // The first name is read from the vault, so the customers saved are Ann, Bob and Cid, with
        // the ids 1, 2 and 3 taken from i + 1.
        String[] names = {vault.getString("user"), "Bob", "Cid"};
        for (int i = 0; i < names.length; i++) {
            Customer c = (Customer) DemoDB.customers.newEntity();
            c.setId(i + 1);
            c.setName(names[i]);
            c.save();
            show("Customer(" + c.getId() + ", " + c.getName() + ").save(); isNew()", c.isNew());
        }
        // Customer id 1 links this sale to Ann; its own id is not set here and is read back after
        // save for the lookup by key below.
        Sale sale = new Sale();
        sale.setCustomerId(1);
        sale.setItem("tea");
        sale.save();
        show("Sale(tea).save(); id, pending change", sale.getId() + ", " + sale.getPendingChange());

        Customer bob = (Customer) DemoDB.customers.findEntityWithKey(2);
        show("customers.findEntityWithKey(2).getName()", bob.getName());
        Sale found = (Sale) DemoDB.sales.findEntityWithKey(sale.getId());
        show("sales.findEntityWithKey(" + sale.getId() + ").getItem()", found.getItem());

        Query query = new Query();
        query.setTestCriteria(AttributeTest.notEqual("name", "Bob"));
        query.setSortCriteria(new SortCriteria().add("name", 2));
        // Only Ann and Cid pass the test against Bob, so this list holds two customers and getSize
        // with the same query should print 2.
        GenericList result = DemoDB.customers.findWithQuery(query, Customer.class);
        StringBuilder list = new StringBuilder();
        // Each element is cast to Customer, the class the query was run for.
        for (Object c : result) {
            list.append(((Customer) c).getName()).append(' ');
        }
        show("findWithQuery(name <> Bob, by name descending)", list.toString().trim());
        show("getSize(same query)", DemoDB.customers.getSize(query));

        vault.lock();
        show("lock(); isLocked()", vault.isLocked());
    }
}
