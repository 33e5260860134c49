/*
 * Holds the same three settings the KeyGenerator constructor takes: table name, batch size and
 * delegate.
 */
package com.sybase.sup.client.persistence;

public class KeyGeneratorParams {

    public String TABLE_NAME;
    public long BATCH_SIZE;
    public DatabaseDelegate DB_DELEGATE;
}
