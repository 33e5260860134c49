// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import android.content.Context;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Opens and creates databases.
 */
public class DatabaseManager {
    static final String USER = "dba";

    private DatabaseManager() {
    }

    /** A relative file name is placed among the context's databases, or, with no context, in the working directory. */
    public static ConfigFile createConfigurationFileAndroid(String fileName, Context context) throws ULjException {
        if (context != null && !new File(fileName).isAbsolute()) {
            fileName = context.getDatabasePath(fileName).getPath();
        }
        return new ConfigFile(fileName);
    }

    /** Fails with -954 when the database does not exist. */
    public static Connection connect(Configuration config) throws ULjException {
        try {
            Connection c = new Connection(open(config.url() + ";IFEXISTS=TRUE", USER, config.enginePassword()));
            c.file = config.file();
            return c;
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    /** Creates the database and its file at the configured path, applying the creation string's collation (names ending in BIN are binary, the default). */
    public static Connection createDatabase(Configuration config) throws ULjException {
        if (config.exists()) throw new ULjException(-1, "database already exists: " + config.url(), null);
        java.sql.Connection jdbc = null;
        try {
            jdbc = open(config.url(), USER, config.enginePassword());
            try (Statement s = jdbc.createStatement()) {
                String creation = config.getCreationString();
                for (String setting : creation == null ? new String[0] : creation.split(";")) {
                    String[] kv = setting.split("=", 2);
                    if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("collation") && !kv[1].trim().toUpperCase().endsWith("BIN")) {
                        if (!kv[1].trim().matches("\\w+")) throw new ULjException(-1, "unknown collation " + kv[1], null);
                        s.execute("set collation " + kv[1].trim());
                    }
                }
                Replication.prepare(s);
            }
            Connection c = new Connection(jdbc);
            c.file = config.file();
            c.file.createNewFile();
            return c;
        } catch (SQLException | ULjException | java.io.IOException ex) {
            // a database that could not be set up is not left behind
            try {
                if (jdbc != null) jdbc.createStatement().execute("drop all objects delete files");
                if (jdbc != null) jdbc.close();
            } catch (SQLException ignored) {
                // the first failure is the one reported
            }
            if (ex instanceof java.io.IOException) throw new ULjException(-1, ex.toString(), ex);
            throw ex instanceof SQLException ? ULjException.from((SQLException) ex) : (ULjException) ex;
        }
    }

    static java.sql.Connection open(String url, String user, String password) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        java.sql.Connection c = org.h2.Driver.load().connect(url, p);
        c.setAutoCommit(false);
        return c;
    }
}
