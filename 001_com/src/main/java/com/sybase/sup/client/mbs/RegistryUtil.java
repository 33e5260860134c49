/*
 * Stores small string values in Android shared preferences and derives a persistent client id from
 * them. Each key gets its own private preference file, with the value kept under the fixed entry
 * "value". load, store and remove go through getRequiredApplicationContext, so
 * setApplicationContext must be called first or they throw SystemException. getCid caches the id
 * in memory, reading it from the "cid" key or creating and storing a random one; resetCid clears
 * both and keeps the old value for getPreCid.
 */
package com.sybase.sup.client.mbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sybase.afx.SystemException;

import java.util.Random;

public class RegistryUtil {

    private static Context applicationContext;

    /**
     * Returns null when nothing has been stored for the key, or after remove.
     */
    public static synchronized String load(String key) {
        SharedPreferences sp = getRequiredApplicationContext().getSharedPreferences(key,
                Context.MODE_PRIVATE);
        String result = sp.getString("value", null);
        return result;
    }

    public static synchronized void store(String key, String val) {
        SharedPreferences sp = getRequiredApplicationContext().getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("value", val);
        // commit writes synchronously, so the value is on disk before store returns.
        editor.commit();
    }

    public static synchronized void remove(String key) {
        SharedPreferences sp = getRequiredApplicationContext().getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("value");
        editor.commit();
    }

    public static synchronized void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized Context getRequiredApplicationContext() {
        if (applicationContext == null) {
            throw new SystemException("Android application context has not been registered with system registry");
        }
        return applicationContext;
    }

    public static void transferDBEncryKeyToMOCA(int loadCid, String property) {
        // No-op on this platform.
    }

    private static int register() {
        Random generator = new Random();
        // The bound keeps the id between 0 and MAX_VALUE - 1, so it is never negative and never
        // equals the -1 "not loaded" marker.
        int n = generator.nextInt(Integer.MAX_VALUE);
        return n;
    }

    private static int _cid = -1;
    private static int _preCid = -1;

    //Used to retrive the previous cid.
    public static synchronized int getPreCid() {
        return _preCid;
    }
    
    /**
     * On a fresh install load returns null, so a random id is created and saved as decimal text.
     * Later calls and restarts return that same number. Stored text that is not numeric makes
     * parseInt throw NumberFormatException.
     */
    public static synchronized int getCid() {
        if (_cid == -1) {
            String scid = load("cid");
            if (scid != null) {
                _cid = Integer.parseInt(scid);
            } else {
                _cid = register();
                store("cid", "" + _cid);
                Log.d("RegistryUtil","Persist cid to preference : " + _cid);
            }
        }
        return _cid;
    }

    /**
     * Reset the device's CID to -1, requiring a new CID to be generated next
     * time the CID is requested.
     */
    public static synchronized void resetCid() {
        _preCid = _cid;
        _cid = -1;
        remove("cid");
    }
}
