package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * An SQLite database implementation
 * which will manage a single instance
 * of the DataVault
 */
class PrivateVaultDatabase extends SQLiteOpenHelper {

  /*
   * Table and database names
   */
  static final String TABLE_DATA_VAULT = "DATA_VAULT_2";
  /**
   * The old and new tables share this one file, so dropDB removes legacy vaults as well.
   */
  static final String DATABASE_NAME = "DataVault";

  //Current database number
  static final int DATABASE_VERSION = 2;
  //Old database number
  static final int DATABASE_VERSION_OLD = 1;
  //Old Table name
  static final String TABLE_DATA_VAULT_OLD = "DATA_VAULT";

  /*
   * SQL field constants
   */
  static final String SQL_CREATE_TABLE =
          "create table " + TABLE_DATA_VAULT + "( " +
                  "vault_id text, " +
                  "item_key text, " +
                  "is_config int, " +
                  "item_value blob, " +
                  "PRIMARY KEY ( vault_id,item_key,is_config ) " +
                  ")";

  //Singleton instance
  private static PrivateVaultDatabase privateVaultDatabase = null;
  private SQLiteDatabase db = null;
  private Context context;

  /**
   * Get a handle to the DataVault Database
   *
   * @return The Database handle
   */
  static synchronized PrivateVaultDatabase getInstance(Context context) {
    if (privateVaultDatabase == null) {
      // The first caller's Context is kept; later ones are ignored.
      privateVaultDatabase = new PrivateVaultDatabase(context);
    }
    return privateVaultDatabase;
  }

  /**
   * Gets a handle to the DataVault Database.<br>
   * Creates the database if not already created.
   *
   * @param context - The Android Context
   */
  private PrivateVaultDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
    // Opening here runs onCreate or onUpgrade before getDb can be used.
    db = getWritableDatabase();
  }

  /**
   * Creates the SQL tables.
   *
   * @param db -
   *           The SQLite Database
   */
  public void onCreate(SQLiteDatabase db) {
    //Create all tables required for the database
    String[] asCreateStmts = { SQL_CREATE_TABLE };
    // A new file gets only the new table. The old table exists only in files first created at
    // version 1.
    for (String sStmt : asCreateStmts) {
      db.execSQL(sStmt);
    }
  }

  /**
   * Called when the database needs to be upgraded to a new version.
   *
   * @param db         -
   *                   The SQLite Database
   * @param oldVersion -
   *                   The old database version
   * @param newVersion -
   *                   The new database version
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("Upgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);

    //To upgrade from version 1 to version 2, create the new table
    if (DATABASE_VERSION_OLD == oldVersion && DATABASE_VERSION == newVersion) {
      // Only an upgrade from 1 to 2 is handled, and the old table is left in place so legacy
      // vaults stay readable.
      db.execSQL(SQL_CREATE_TABLE);
    }
  }

  /*
   * Database specific methods
   */

  /**
   * Releases the database handle and deletes the database
   */
  void dropDB() {
    release();
    context.deleteDatabase(DATABASE_NAME);
  }

  /**
   * Get the SQLite Database
   *
   * @return The SQLiteDatabase
   */
  SQLiteDatabase getDb() {
    return db;
  }

  /**
   * Release the Database Handle
   */
  static synchronized void release() {
    privateVaultDatabase.db.close();
    // The next getInstance opens a fresh handle.
    privateVaultDatabase = null;
  }
}
