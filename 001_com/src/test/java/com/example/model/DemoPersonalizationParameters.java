/*
 * Personalization parameters exposed by attribute id: odd ids 1 to 13 hold values, with 5 the int
 * maxItems and the rest strings, and even ids 2 to 14 the booleans. Username and password are both
 * bean properties and attributes 11 and 13. The client table name is the constant
 * DemoRuntimeEntities uses for the ClientPersonalization entity.
 */
package com.example.model;

import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;

/**
 * The model's personalization parameters: the sync user's credentials and the personalization keys
 * of PersonalizationMeta (client keys in the client personalization table, server keys in
 * personalization_key_values, session keys in memory).
 */
public class DemoPersonalizationParameters extends AbstractPersonalizationParameters {
    /**
     * Credentials start as null, while the key values start with defaults: region "north",
     * maxItems 10, the other strings empty.
     */
    private String username;
    private String password;
    private String region = "north";
    private String pin = "";
    private int maxItems = 10;
    private String token = "";
    private String note = "";
    private final boolean[] userDefined = new boolean[15]; // the keys' "UserDefined" flags, by attribute id

    public DemoPersonalizationParameters() {
        setClassMetaData(DemoMetaData.PERSONALIZATION);
        clientPersonalizationTableName = DemoRuntimeEntities.CLIENT_PERSONALIZATION_TABLE;
    }

    public String getUsername() { return username; }
    public void setUsername(String value) { username = value; }
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }

    @Override
    public String getAttributeString(int id) {
        switch (id) {
            case 1: return region;
            case 3: return pin;
            case 7: return token;
            case 9: return note;
            case 11: return username;
            case 13: return password;
            default: return super.getAttributeString(id);
        }
    }

    @Override
    public void setAttributeString(int id, String value) {
        switch (id) {
            case 1: region = value; break;
            case 3: pin = value; break;
            case 7: token = value; break;
            case 9: note = value; break;
            case 11: username = value; break;
            case 13: password = value; break;
            default: super.setAttributeString(id, value);
        }
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 5 ? maxItems : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 5) maxItems = value; else super.setAttributeInt(id, value);
    }

    @Override
    public boolean getAttributeBoolean(int id) {
        // The boolean slot serves even ids up to 14: id 6 reads userDefined[6], while id 7 or 16
        // goes to the superclass.
        return id % 2 == 0 && id <= 14 ? userDefined[id] : super.getAttributeBoolean(id);
    }

    @Override
    public void setAttributeBoolean(int id, boolean value) {
        if (id % 2 == 0 && id <= 14) userDefined[id] = value; else super.setAttributeBoolean(id, value);
    }
}
