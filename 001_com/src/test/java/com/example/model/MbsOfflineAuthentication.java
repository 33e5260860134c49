/*
 * Stores, per user, a password hash for offline login as a local entity. Its two fields are
 * reached only through attribute ids 1 user, which is the key, and 2 passwordHash, matching
 * MbsDemoMetaData.
 */
package com.example.model;

import com.sybase.persistence.AbstractLocalEntity;

/** The MBS model's offline authentication: a user and the hash of the password last accepted online. */
public class MbsOfflineAuthentication extends AbstractLocalEntity {
    private String user;
    /**
     * The hash is kept as an int, matching the integer column password_hash.
     */
    private int passwordHash;

    public MbsOfflineAuthentication() {
        setClassMetaData(MbsDemoMetaData.OFFLINE_AUTHENTICATION);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 1 ? user : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 1) user = value; else super.setAttributeString(id, value);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 2 ? passwordHash : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 2) passwordHash = value; else super.setAttributeInt(id, value);
    }
}
