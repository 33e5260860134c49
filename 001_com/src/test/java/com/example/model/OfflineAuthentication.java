/*
 * Stores one user name (attribute 1) and an int password hash (attribute 2), read and written only
 * through the attribute methods, with metadata looked up by entity name in the shared model.
 */
package com.example.model;

import com.sybase.persistence.AbstractLocalEntity;

/** A user that logged in before, with the hash of the password, for offline login. */
public class OfflineAuthentication extends AbstractLocalEntity {
    private String user;
    private int passwordHash;

    public OfflineAuthentication() {
        // The name must match the entity that RbsModel.entities declares as
        // "OfflineAuthentication".
        setClassMetaData(RbsModel.meta("OfflineAuthentication"));
    }

    @Override
    public String getAttributeString(int id) {
        return id == 1 ? user : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String v) {
        if (id == 1) user = v; else super.setAttributeString(id, v);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 2 ? passwordHash : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int v) {
        if (id == 2) passwordHash = v; else super.setAttributeInt(id, v);
    }
}
