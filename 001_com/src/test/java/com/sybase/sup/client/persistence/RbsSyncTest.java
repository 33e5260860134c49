package com.sybase.sup.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.model.DemoDB;
import com.example.model.Sale;
import com.sybase.afx.util.PidUtil;
import com.sybase.mo.StandInMessagingServer;
import com.sybase.mobile.Application;
import com.sybase.persistence.LoginCredentials;
import com.sybase.persistence.ObjectSyncStatusData;
import com.sybase.persistence.SyncStatusListener;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Replication synchronization jobs of the RBS database delegate, against the stand-in sync server
 * (a consolidated H2 database on 127.0.0.1); the test plays the server's back end through its tables.
 */
@RunWith(RobolectricTestRunner.class)
public class RbsSyncTest {
    private static int syncPort;
    private static StandInMessagingServer messaging;
    private DatabaseDelegate db;
    private Connection server;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (messaging == null) { // an app registers once, against the messaging server
            messaging = new StandInMessagingServer(0);
            int port = messaging.start();
            messaging.addUser("ann", "pw");
            syncPort = freePort();
            Server.createTcpServer("-tcpPort", "" + syncPort, "-ifNotExists", "-baseDir",
                    Files.createTempDirectory("consolidated").toString()).start();
            Application app = Application.getInstance();
            app.setApplicationIdentifier("demo");
            app.setApplicationContext(RuntimeEnvironment.getApplication());
            app.getConnectionProperties().setServerName("127.0.0.1");
            app.getConnectionProperties().setPortNumber(port);
            app.getConnectionProperties().setLoginCredentials(new LoginCredentials("ann", "pw"));
            app.registerApplication(30);
        }
        server = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + syncPort
                + "/consolidated;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "sa");
        sql("drop all objects");
        sql("create user if not exists \"ann@dom\" password '" + "pw@" + PidUtil.getId() + "' admin");
        sql("create table \"demo_package_properties\"(\"key\" varchar(100) primary key, \"value\" varchar(300))");
        sql("insert into \"demo_package_properties\" values('protocol_version', '3')");
        sql("create table \"demo_key_generator\"(\"first_id\" bigint, \"last_id\" bigint, \"next_id\" bigint,"
                + " \"remote_id\" varchar(100), \"batch_id\" bigint, primary key(\"remote_id\", \"batch_id\"))");
        sql("insert into \"demo_key_generator\" values(1000, 1999, 1000, 'r1', 1), (2000, 2999, 2000, 'r1', 2)");
        db = DemoDB.init(RuntimeEnvironment.getApplication(), "r" + System.nanoTime());
        db.getSynchronizationProfile().setServerName("127.0.0.1");
        db.getSynchronizationProfile().setPortNumber(syncPort);
        db.getSynchronizationProfile().setDomainName("dom");
        db.createDatabase();
    }

    private void sql(String sql) throws Exception {
        try (Statement s = server.createStatement()) {
            s.execute(sql);
        }
    }

    private String query(String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Statement s = server.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    b.append(i == 1 ? "" : ",").append(rs.getString(i));
                }
                b.append(' ');
            }
        }
        return b.toString().trim();
    }

    private void backEndSale(long id, String item) throws Exception {
        sql("create table if not exists \"demo_sale\"(\"id\" bigint, \"customer_id\" int, \"item\" varchar(50), \"pending\" bit,"
                + " \"_pc\" varchar(1), \"_ds\" bit, \"_rc\" bigint, \"_rp\" bigint, \"_rf\" bigint, primary key(\"id\", \"pending\"))");
        sql("insert into \"demo_sale\" values(" + id + ", 1, '" + item + "', false, 'N', false, 0, 0, 0)");
    }

    private static Sale sale(long id) {
        return (Sale) DemoDB.sales.findEntityWithKey(id);
    }

    @Test
    public void loginAndSynchronizeBringRowsDownAndSendReplaysUp() throws Exception {
        assertFalse(db.isSynchronized("default"));
        db.loginToSync("ann", "pw");
        assertTrue(db.isSynchronized("initialSync"));
        backEndSale(5, "tea");
        backEndSale(6, "milk");
        db.synchronize();
        assertEquals("tea", sale(5).getItem());
        assertTrue(db.isSynchronized("default"));
        assertTrue(db.getLastSynchronizationTime("default").getTime() > System.currentTimeMillis() - 60000);
        Sale created = new Sale();
        created.setItem("jam");
        created.save();
        created.submitPending();
        Sale updated = sale(5);
        updated.setItem("coffee");
        updated.save();
        updated.submitPending();
        sale(6).delete();
        sale(6).submitPending();
        final List<Integer> states = new ArrayList<Integer>();
        db.synchronize("default", "ctx", new SyncStatusListener() {
            public boolean objectSyncStatus(ObjectSyncStatusData data) {
                states.add(data.getSyncStatusState());
                return false;
            }
        });
        String order = states.toString(); // start, upload of each table, download of each table, end
        assertTrue(order, order.matches("\\[0, 22, 23, (3, 27, )+4, 24, (5, 28, )+25, 10, 6, 7]"));
        assertEquals("create," + created.getId() + " update,5 delete,6", query("select \"operation\", \"entity_key\" from \"demo_operation_replay\""
                + " where \"component\" = 'com.example.model.Sale_rs' order by \"id\""));
    }
}
