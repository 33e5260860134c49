// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.UUID;

/**
 * A connection to one database; changes wait for commit.
 */
public class Connection {
    final java.sql.Connection jdbc;
    /** The database's file at its configured path, removed when the database is dropped. */
    java.io.File file;

    Connection(java.sql.Connection jdbc) {
        this.jdbc = jdbc;
    }

    /** Fails here, with -141, when a table named in the statement does not exist. */
    public PreparedStatement prepareStatement(String sql) throws ULjException {
        Dialect d = new Dialect(sql);
        try {
            return new PreparedStatement(this, d, d.sql == null ? null
                : jdbc.prepareStatement(d.sql, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY));
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public void commit() throws ULjException {
        try {
            jdbc.commit();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public void rollback() throws ULjException {
        try {
            jdbc.rollback();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public void release() throws ULjException {
        try {
            jdbc.close();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    /** Deletes the database: its other connections are closed with it. */
    public void dropDatabase() throws ULjException {
        try (Statement s = jdbc.createStatement()) {
            s.execute("drop all objects delete files");
            s.execute("shutdown");
            if (file != null) file.delete();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    /** A new random UUID. */
    public UUIDValue createUUIDValue() throws ULjException {
        return new UUIDValue(UUID.randomUUID());
    }

    /** Fails with -158 when the value needs more digits than the precision allows. */
    public DecimalNumber createDecimalNumber(int precision, int scale, String value) throws ULjException {
        try {
            BigDecimal d = new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP);
            if (d.precision() > precision && d.signum() != 0) {
                throw new ULjException(-158, "value " + value + " out of range for decimal(" + precision + "," + scale + ")", null);
            }
            return new DecimalNumber(d);
        } catch (NumberFormatException ex) {
            throw new ULjException(-157, "cannot convert '" + value + "' to a decimal", ex);
        }
    }

    /** Marks the publication as never downloaded. */
    public void resetLastDownloadTime(String publication) throws ULjException {
        Replication.resetLastDownload(jdbc, publication);
    }

    /** The time of the publication's last download; time 0 when it never was. */
    public Date getLastDownloadTime(String publication) throws ULjException {
        return Replication.lastDownload(jdbc, publication);
    }

    public DatabaseInfo getDatabaseInfo() throws ULjException {
        return new DatabaseInfo(Replication.rowsToUpload(jdbc));
    }

    /** @param streamType 0 for HTTP, 1 for HTTPS */
    public SyncParms createSyncParms(int streamType, String userName, String scriptVersion) throws ULjException {
        return new SyncParms(streamType, userName, scriptVersion);
    }

    /** Uploads and downloads the publications' tables; see SyncParms for the server. */
    public void synchronize(SyncParms parms) throws ULjException {
        Replication.synchronize(jdbc, parms);
    }
}
