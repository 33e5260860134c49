/*
 * Plain holder of four strings, the key, package, user and domain names, each with a getter and
 * setter that store and return the value exactly as given, with no checks, defaults or conversion.
 */
package com.sybase.sup.client.persistence;

public class KeyPackageName {

    private String __key_name;

    public String getKey_name() {
        return __key_name;
    }

    public void setKey_name(String s) {
        __key_name = s;
    }

    private String __package_name;

    public String getPackage_name() {
        return __package_name;
    }

    public void setPackage_name(String s) {
        __package_name = s;
    }

    private String __user_name;

    public String getUser_name() {
        return __user_name;
    }

    public void setUser_name(String s) {
        __user_name = s;
    }

    private String __domain_name;

    public String getDomain_name() {
        return __domain_name;
    }

    public void setDomain_name(String s) {
        __domain_name = s;
    }

}
