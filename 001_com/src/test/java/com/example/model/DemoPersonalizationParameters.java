package com.example.model;

import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;

/** The model's personalization parameters: no personalization keys yet, only the sync user's credentials. */
public class DemoPersonalizationParameters extends AbstractPersonalizationParameters {
    private String username;
    private String password;

    public DemoPersonalizationParameters() {
        setClassMetaData(DemoMetaData.PERSONALIZATION);
    }

    public String getUsername() { return username; }
    public void setUsername(String value) { username = value; }
    public String getPassword() { return password; }
    public void setPassword(String value) { password = value; }
}
