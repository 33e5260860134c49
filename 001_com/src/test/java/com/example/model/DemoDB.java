/*
 * Builds the demo database in a fixed order: the sync type, the database delegate, the delegates
 * of each entity and class, the key generator, the RBS and runtime entities, and only then db.init
 * with metadata, profile and data source. The static fields keep the delegates for callers, and
 * each call replaces them.
 */
package com.example.model;

import android.content.Context;

import com.sybase.afx.ulj.DataSourceInfo;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.ClassDelegate;
import com.sybase.sup.client.persistence.ContextRepository;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.DelegateFactory;
import com.sybase.sup.client.persistence.EntityDelegate;
import com.sybase.sup.client.persistence.LocalEntityDelegate;

/**
 * The model's database class, as generated code provides it: it chooses the sync type, creates the
 * database delegate and the entities' delegates, registers the key generator and starts the
 * delegate on a database file among the app's databases.
 */
public class DemoDB {
    public static final String PACKAGE = "demo:1.0";
    public static DatabaseDelegate db;
    public static LocalEntityDelegate customers;
    public static EntityDelegate sales;

    /**
     * Synchronized on the class, so two calls cannot interleave their writes to the static fields.
     */
    public static synchronized DatabaseDelegate init(Context context, String fileName) {
        ContextRepository.getInstance().setSyncType(ContextRepository.SyncType.RBS);
        db = DelegateFactory.createDatabaseDelegate();
        customers = new LocalEntityDelegate("Customer", Customer.class, DemoMetaData.CUSTOMER, db);
        sales = DelegateFactory.createEntityDelegate("Sale", Sale.class, DemoMetaData.SALE, db);
        // These two delegates are not kept in fields; they are only constructed with db.
        new LocalEntityDelegate("LocalKeyGenerator", DemoKeyGenerator.class, DemoMetaData.LOCAL_KEY_GENERATOR, db);
        new ClassDelegate("PersonalizationParameters", DemoPersonalizationParameters.class,
                DemoMetaData.PERSONALIZATION, db);
        DemoKeyGenerator.register(PACKAGE, db);
        RbsModel.register(db, PACKAGE);
        DemoRuntimeEntities.register(db);

        // The path comes from the app's database directory; the profile property and the
        // DataSourceInfo both get this same path.
        String file = context.getDatabasePath(fileName).getPath();
        ConnectionProfile profile = new ConnectionProfile("demo");
        profile.setProperty("databaseFile", file);
        DataSourceInfo dsi = new DataSourceInfo();
        dsi.setContext(context);
        dsi.setDatabaseFile(file);
        dsi.setConnectionProfile(profile);
        db.init(PACKAGE, "com.example.model", DemoMetaData.INSTANCE, profile, dsi);
        return db;
    }
}
