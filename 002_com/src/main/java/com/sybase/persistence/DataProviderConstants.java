package com.sybase.persistence;

import android.net.Uri;

/**
 * DataProvider related constants.
 *
 */
public class DataProviderConstants {

    /**
     * The existence URI below is built from this string by appending a slash and a suffix.
     */
    public static final String DATA_VAULT_CONTENT_URI_STRING = "content://com.sybase.dataprovider.datavaultprovider";

    // *****************************************************
    // this is where data and config are stored
    // *****************************************************
    public static final Uri DATA_VAULT_CONTENT_URI = Uri.parse(DATA_VAULT_CONTENT_URI_STRING);

    // suffix appended to the content URI for vault existence queries
    public static final String DATA_VAULT_CONTENT_URI_EXISTENCE_SUFFIX = "existence";
    public static final Uri DATA_VAULT_CONTENT_URI_EXISTENCE = Uri.parse(DATA_VAULT_CONTENT_URI_STRING
            + "/" + DATA_VAULT_CONTENT_URI_EXISTENCE_SUFFIX);

    // columns in content provider tables
    public static final String DATA_VAULT_COL_DATA_VAULT_ID = "vault_id";
    /**
     * Item key and value columns belong with the vault id column; rows are addressed by vault and
     * key together.
     */
    public static final String DATA_VAULT_COL_DATA_VAULT_KEY = "item_key";
    public static final String DATA_VAULT_COL_DATA_VAULT_VALUE = "item_value";

    // more columns in content provider tables
    public static final String DATA_VAULT_COL_DATA_VAULT_IS_CONFIG = "is_config";

}
