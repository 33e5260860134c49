/*
 * Wires up the MBS database on each call. It sets the sync type, creates the database delegate,
 * and registers one delegate per entity or class against it. It then registers both key generators
 * and finally opens the database file through db.init. Only some delegates are kept in static
 * fields for callers; the rest are just attached to db when they are created. Each call replaces
 * every static field, and because the method is synchronized, two calls cannot interleave their
 * registrations.
 */
package com.example.model;

import android.content.Context;

import com.sybase.afx.ulj.DataSourceInfo;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.sup.client.persistence.BackendSearchDelegate;
import com.sybase.sup.client.persistence.ClassDelegate;
import com.sybase.sup.client.persistence.ContextRepository;
import com.sybase.sup.client.persistence.DelegateFactory;
import com.sybase.sup.client.persistence.EntityDelegate;
import com.sybase.sup.client.persistence.LocalEntityDelegate;
import com.sybase.sup.client.persistence.MbsDatabaseDelegate;
import com.sybase.sup.client.persistence.ServerPersonalization;

/**
 * The database class of a model synchronized by messages (sync type MBS), as generated code provides
 * it: the delegates of its entities, of the system entities MBS looks up by name, and of the product
 * search, the key generators, and the delegate started on a database file among the app's databases.
 */
public class MbsDemoDB {
    public static final String PACKAGE = "demombs:1.0";
    public static MbsDatabaseDelegate db;
    public static EntityDelegate products;
    public static EntityDelegate logRecords;
    public static BackendSearchDelegate productSearches;

    public static synchronized MbsDatabaseDelegate init(Context context, String fileName) {
        // The sync type is set before any delegate is made, so the factory calls below run under
        // MBS. The database delegate that comes back is cast to MbsDatabaseDelegate.
        ContextRepository.getInstance().setSyncType(ContextRepository.SyncType.MBS);
        db = (MbsDatabaseDelegate) DelegateFactory.createDatabaseDelegate();
        products = DelegateFactory.createEntityDelegate("Product", MbsProduct.class, MbsDemoMetaData.PRODUCT, db);
        DelegateFactory.createEntityDelegate("KeyGenerator", MbsDemoKeyGenerator.class, MbsDemoMetaData.KEY_GENERATOR, db);
        // The local key generator and the personalization key values are built directly as
        // LocalEntityDelegate rather than through the factory.
        new LocalEntityDelegate("LocalKeyGenerator", DemoKeyGenerator.class, MbsDemoMetaData.LOCAL_KEY_GENERATOR, db);
        logRecords = DelegateFactory.createEntityDelegate("LogRecordImpl", MbsLogRecord.class, MbsDemoMetaData.LOG_RECORD, db);
        DelegateFactory.createEntityDelegate("OfflineAuthentication", MbsOfflineAuthentication.class,
                MbsDemoMetaData.OFFLINE_AUTHENTICATION, db);
        new LocalEntityDelegate("PersonalizationKeyValue", ServerPersonalization.class,
                MbsDemoMetaData.PERSONALIZATION_KEY_VALUE, db);
        productSearches = DelegateFactory.createBackendSearchDelegate("ProductSearch", MbsProductSearch.class,
                MbsDemoMetaData.PRODUCT_SEARCH, db);
        // Links the search delegate to the entity name "Product", which is the entity it searches.
        db.addBackendSearchDelegate("Product", productSearches);
        DelegateFactory.createEntityDelegate("ProductSearchResultRow", MbsProductSearchResultRow.class,
                MbsDemoMetaData.PRODUCT_SEARCH_RESULT_ROW, db);
        new ClassDelegate("PersonalizationParameters", MbsDemoPersonalizationParameters.class,
                MbsDemoMetaData.PERSONALIZATION, db);
        // Both key generators are keyed by PACKAGE, the same string later passed to db.init.
        DemoKeyGenerator.register(PACKAGE, db);
        MbsDemoKeyGenerator.register(PACKAGE, db);

        // Context.getDatabasePath gives the absolute path of the named file in the app's database
        // directory. The same path goes to both the profile and the data source.
        String file = context.getDatabasePath(fileName).getPath();
        ConnectionProfile profile = new ConnectionProfile("demombs");
        profile.setProperty("databaseFile", file);
        DataSourceInfo dsi = new DataSourceInfo();
        dsi.setContext(context);
        dsi.setDatabaseFile(file);
        dsi.setConnectionProfile(profile);
        db.init(PACKAGE, "com.example.model", MbsDemoMetaData.INSTANCE, profile, dsi);
        return db;
    }
}
