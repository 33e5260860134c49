/*
 * Holds the MBS model's personalization values and their user-defined flags. They are read and
 * written by the same attribute ids as MbsDemoMetaData.PERSONALIZATION: strings 1 region, 3
 * username and 5 password, and booleans 2, 4 and 6 for their flags. Any other id goes to
 * AbstractPersonalizationParameters.
 */
package com.example.model;

import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;

/**
 * The MBS model's personalization parameters: the server key "region" and the sync user's credentials
 * (the session keys "username" and "password").
 */
public class MbsDemoPersonalizationParameters extends AbstractPersonalizationParameters {
    private String username;
    private String password;
    private String region;
    private boolean regionUserDefined;
    private boolean usernameUserDefined;
    private boolean passwordUserDefined;

    public MbsDemoPersonalizationParameters() {
        setClassMetaData(MbsDemoMetaData.PERSONALIZATION);
        // Sets the inherited table-name field used for the client personalization values.
        clientPersonalizationTableName = "co_mbs_client_personalization";
    }

    public String getUsername() { return username; }
    public void setUsername(String value) { username = value; }
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }
    /**
     * Only region is a server key, so only its getter calls reloadIfNeeded first. username and
     * password are returned as held.
     */
    public String getRegion() { reloadIfNeeded(); return region; }
    /**
     * Setting region also sets regionUserDefined, whereas setUsername and setPassword leave their
     * flags as they are.
     */
    public void setRegion(String value) { region = value; regionUserDefined = true; }

    @Override
    public String getAttributeString(int id) {
        switch (id) {
            case 1: return region;
            case 3: return username;
            case 5: return password;
            default: return super.getAttributeString(id);
        }
    }

    @Override
    public void setAttributeString(int id, String value) {
        switch (id) {
            case 1: region = value; break;
            case 3: username = value; break;
            case 5: password = value; break;
            default: super.setAttributeString(id, value);
        }
    }

    @Override
    public boolean getAttributeBoolean(int id) {
        switch (id) {
            case 2: return regionUserDefined;
            case 4: return usernameUserDefined;
            case 6: return passwordUserDefined;
            default: return super.getAttributeBoolean(id);
        }
    }

    /**
     * usernameUserDefined and passwordUserDefined can change only through these boolean attribute
     * ids.
     */
    @Override
    public void setAttributeBoolean(int id, boolean value) {
        switch (id) {
            case 2: regionUserDefined = value; break;
            case 4: usernameUserDefined = value; break;
            case 6: passwordUserDefined = value; break;
            default: super.setAttributeBoolean(id, value);
        }
    }
}
