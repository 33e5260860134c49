// Stand-in for the data vault content provider app (authority com.sybase.dataprovider.datavaultprovider),
// which can't be had here. A small working ContentProvider over SQLite serving what SharedDataVault and
// SharedDataVaultLegacy use: the v2 table at /v2, the legacy v1 table at the bare authority, and vault
// existence answered by getType as "1"/"0" at /v2/existence/<id> (v2 or v1 rows) and /existence/<id> (v1 rows).
package com.sybase.dataprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DataVaultProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sybase.dataprovider.datavaultprovider";
    private static final String TABLE_V1 = "DATA_VAULT", TABLE_V2 = "DATA_VAULT_2";
    private static final int V1 = 1, V2 = 2, EXISTS_V1 = 3, EXISTS_V2 = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, null, V1);
        MATCHER.addURI(AUTHORITY, "v2", V2);
        MATCHER.addURI(AUTHORITY, "existence/*", EXISTS_V1);
        MATCHER.addURI(AUTHORITY, "v2/existence/*", EXISTS_V2);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "datavaultprovider.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[] {TABLE_V1, TABLE_V2})
                    db.execSQL("create table " + table + " (vault_id text, item_key text, is_config int, "
                            + "item_value blob, PRIMARY KEY (vault_id, item_key, is_config))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case V1: return TABLE_V1;
            case V2: return TABLE_V2;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private boolean exists(String table, String vaultId) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, "vault_id = ?",
                new String[] {vaultId}) > 0;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != EXISTS_V1 && match != EXISTS_V2)
            return null;
        String path = uri.getEncodedPath();
        String vaultId;
        try {
            vaultId = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        boolean found = exists(TABLE_V1, vaultId) || (match == EXISTS_V2 && exists(TABLE_V2, vaultId));
        return found ? "1" : "0";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }
}
