package com.example.model;

import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;

/** The MBS model's personalization parameters: the server key "region" and the sync user's credentials. */
public class MbsDemoPersonalizationParameters extends AbstractPersonalizationParameters {
    private String username;
    private String password;
    private String region;
    private boolean regionUserDefined;

    public MbsDemoPersonalizationParameters() {
        setClassMetaData(MbsDemoMetaData.PERSONALIZATION);
        clientPersonalizationTableName = "co_mbs_client_personalization";
    }

    public String getUsername() { return username; }
    public void setUsername(String value) { username = value; }
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }
    public String getRegion() { reloadIfNeeded(); return region; }
    public void setRegion(String value) { region = value; regionUserDefined = true; }

    @Override
    public String getAttributeString(int id) {
        return id == 1 ? region : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 1) region = value; else super.setAttributeString(id, value);
    }

    @Override
    public boolean getAttributeBoolean(int id) {
        return id == 2 ? regionUserDefined : super.getAttributeBoolean(id);
    }

    @Override
    public void setAttributeBoolean(int id, boolean value) {
        if (id == 2) regionUserDefined = value; else super.setAttributeBoolean(id, value);
    }
}
