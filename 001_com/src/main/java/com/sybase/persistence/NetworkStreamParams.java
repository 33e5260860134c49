package com.sybase.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NetworkStreamParams class holds the specified synchronization profile.
 */
public class NetworkStreamParams {
    /**
	 * Specifies the security certificate(s) for the Mobile Business Object application.
	 */
	public static final String TRUSTED_CERTIFICATES = "trusted_certificates";
	/**
	 * A String identifier that is appended to the synchronization URL.
	 */
    public static final String URL_SUFFIX = "url_suffix";
	/**
	 * The end-to-end encryption type.
	 */
	public static final String E2EE_TYPE = "e2ee_type";
	/**
	 * The public key used for End-to-End Encryption (E2EE) client-server communications.
	 */
	public static final String E2EE_PUBLIC_KEY = "e2ee_public_key";
	/**
	 * The type of compression of the data transferred from the client to the Mobile Server.
	 * "none" specifies that compression is not in use.
	 */
	public static final String COMPRESSION = "compression";
	/**
	 * The upload zlib compression window size.<br>
	 * This setting only makes sense if the compression profile is set to “zlib”.
	 */
    public static final String ZLIB_UPLOAD_WINDOW_SIZE = "zlib_upload_window_size";
	/**
	 * The download zlib compression window size.<br>
	 * This setting only makes sense if the compression profile is set to “zlib”.
	 */
    public static final String ZLIB_DOWNLOAD_WINDOW_SIZE = "zlib_download_window_size";

    /**
     * Each key maps to a list so that repeated keys such as custom_header keep every value; other
     * keys hold one value.
     */
    private Map<String, List<String>> _props = new HashMap<String, List<String>>();

    /**
     * Gets a key within the profile specified for the network URL
     * @param name The key name for the specified attribute that you want.
     * tcpip:host.example:2001;;;trusted_certificates=ca.pem<br>
     * The NetworkStreamParams class represents trusted_certificates as "trusted_certificates=ca.pem."
     * @return String with the value of the key that you specified matched in the profile.
     * For example, using "ca.pem" from a typical URL example below:<br>
     * <code>getProperty("trusted_certificates");</code><br>
     * <code> <strong>//</strong> it returns "ca.pem" as the value of the trusted certificates</code>
     */
    public String getProperty(String name)
    {
        return getProperty(name, null);
    }
	
	/**
	 * Gets a key within the profile specified for the network URL
     * @param name The key name for the specified profile that you want.
     * @param defaultValue Returned if the key has no value in the profile.
	 * @return String with the value of the key that you specified matched in the profile.
	 */
    public String getProperty(String name, String defaultValue)
    {
        List<String> values = _props.get(name);
        // A missing key and a key with an empty list both yield the default.
        if (values != null && values.size() != 0) {
            return values.get(0);
        }
        return defaultValue;
    }

	/**
	 * Sets the URL profile value.
	 * For example, <code> //tcpip:host.example:2001;;;trusted_certificates=ca.pem </code>.
	 * @param name The key name within the URL profile.
	 * @param value The value of the key name you are changing.
	 */
    public void setProperty(String name, String value)
    {
        // Replaces any earlier values, including every accumulated custom_header entry.
        List<String> values = new ArrayList();
        values.add(value);
        _props.put(name, values);
    }

	/**
	 * Removes a specified key within the URL profile.
	 * For example, <code> //tcpip:host.example:2001;;;trusted_certificates=ca.pem </code>.
	 * @param name The key name within the URL profile to remove.
	 */
    public void removeProperty(String name)
    {
        _props.remove(name);
    }

    /**
     * Appends to the existing values instead of replacing them; only custom_header uses this path.
     */
    private void addProperty(String name, String value)
    {
        List<String> values = _props.get(name);
        if (values == null) {
            values = new ArrayList();
        }
        values.add(value);
        _props.put(name, values);
    }

    public String toString() {
        String temp = "";
        // When E2EE is unset or "none", both E2EE keys are left out of the output even if they are
        // stored.
        boolean e2eeDisabled = getE2ee_Type() == null || getE2ee_Type().equalsIgnoreCase("none");
        for (Map.Entry<String, List<String>> entry : _props.entrySet()) {
            if (e2eeDisabled && (entry.getKey().equals(E2EE_PUBLIC_KEY) || entry.getKey().equals(E2EE_TYPE)))
                continue;
            List<String> values = entry.getValue();
            for (String value: values) {             
                // Each value becomes key="value"; so two custom_header values produce two entries.
                // Values are not escaped, so a value containing a quote is written as is.
                temp += entry.getKey() + "=\"" + value + "\";";
            }
        }
        // Remove the last semicolon
        if (temp.length() > 0) {
            // Example: a="1";b="2"; becomes a="1";b="2".
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * A null argument leaves the current properties untouched, while an empty string clears them
     * all.
     */
    public void fromString(String streamParams) {
        if (streamParams != null) {
            _props.clear();
            if (streamParams.length() > 0) {
                List<com.sybase.afx.util.NetworkStreamParams.KeyValuePair> params = com.sybase.afx.util.NetworkStreamParams.parse(streamParams);
                for (com.sybase.afx.util.NetworkStreamParams.KeyValuePair param : params) {
                    // Keys and values are trimmed; custom_header keeps every occurrence and for
                    // any other key the last occurrence wins.
                    String name = param.key.trim();
                    String value = param.value.trim();
                    if ("custom_header".equals(name)) {
    		            addProperty(name, value);
                    } else {
                        setProperty(name, value);
                    }
                }
            }
        }
    }

	/**
	 * Gets the certificates of the NetworkStreamParams class and returns the value of the profile.
	 */
    public String getTrusted_Certificates() {
        return getProperty(TRUSTED_CERTIFICATES);
    }

	/**
	 * Sets the specified certificate with the value given. 
	 * @param trusted_certificates String that represents the certificate name.
	 */
    public void setTrusted_Certificates(String trusted_certificates) {
        setProperty(TRUSTED_CERTIFICATES, trusted_certificates);
    }

	/**
	 * Gets the URL_SUFFIX property.
	 */
    public String getUrl_Suffix() {
        return getProperty(URL_SUFFIX);
    }

	/**
	 * Sets the specified URL_SUFFIX profile with the value given. 
     * @param url_suffix The URL suffix used for synchronization. 
	 */
    public void setUrl_Suffix(String url_suffix) {
        setProperty(URL_SUFFIX, url_suffix);
    }

	/**
	 * Gets the end-to-end encryption type of the NetworkStreamParams class and returns the value of the profile.
	 * @return String representing the type of end-to-end encryption used, or null if not set.
	 */
    public String getE2ee_Type() {
        return getProperty(E2EE_TYPE);
    }

	/**
	 * Sets the end-to-end encryption type with the value given.
	 * @param e2ee_type Specifies the encoding and decrypting of data transferred between the network and the device.
	 */
    public void setE2ee_Type(String e2ee_type) {
        setProperty(E2EE_TYPE, e2ee_type);
    }

	/**
	 * Gets the public key for end-to-end encryption (E2EE).
	 * @return String
	 */
    public String getE2ee_Public_Key() {
        return getProperty(E2EE_PUBLIC_KEY);
    }

	/**
	 * Sets the public key for end-to-end encryption (E2EE).
	 * @param e2ee_public_key Sets the public key used to encrypt data transferred
	 * between the network and the client device. 
	 */
    public void setE2ee_Public_Key(String e2ee_public_key) {
        setProperty(E2EE_PUBLIC_KEY, e2ee_public_key);
    }

	/**
	 * Gets enable zlib compression. Possible values are:<br /><br />
	 * True – enables zlib compression.<br />
	 * False - disables zlib compression. (default)
	 */
    public boolean getZlibCompression() {
        String compression = getProperty(COMPRESSION);
        // Only "zlib", in any letter case, counts as enabled; a missing value or anything else
        // reads as disabled.
        if (compression != null && compression.equalsIgnoreCase("zlib")) {
            return true;
        }
        return false;
    }

	/**
	 * Sets zlib compression. Possible values are:<br /><br>
	 * True – enables zlib compression.<br />
	 * False - disables zlib compression.
	 * 
	 * @param compression Valid values are true or false.
	 */
    public void setZlibCompression(boolean compression) {
        if (compression) {
            setProperty(COMPRESSION, "zlib");
        } else {
            setProperty(COMPRESSION, "none");
        }
    }

	/**
	 * Gets the upload zlib compression window size of the NetworkStreamParams class and returns the value of the profile.
	 */
    public int getZlib_Upload_Window_Size() {
        // Throws NumberFormatException when the key is unset, because parseInt receives null; the
        // same holds for the download size.
        return Integer.parseInt(getProperty(ZLIB_UPLOAD_WINDOW_SIZE));
    }

	/**
	 * Sets the upload zlib compression window size.
     * @param zlib_upload_window_size The upload window size. This setting only makes sense 
     * if the compression profile is set to “zlib”. 
	 */
    public void setZlib_Upload_Window_Size(int zlib_upload_window_size) {
        setProperty(ZLIB_UPLOAD_WINDOW_SIZE,Integer.toString(zlib_upload_window_size));
    }

	/**
	 * Gets the download zlib compression window size of the NetworkStreamParams class and returns the value of the profile.
	 */
    public int getZlib_Download_Window_Size() {
        return Integer.parseInt(getProperty(ZLIB_DOWNLOAD_WINDOW_SIZE));
    }

	/**
	 * Sets the download zlib compression window size.
     * @param zlib_download_window_size The download window size. This setting only makes sense 
     * if the compression profile is set to “zlib”.
	 */
    public void setZlib_Download_Window_Size(int zlib_download_window_size) {
        setProperty(ZLIB_DOWNLOAD_WINDOW_SIZE, Integer.toString(zlib_download_window_size));
    }
    
    /**
     * Merges the given parameters over this one: custom_header values are appended and every other
     * key is overwritten. Keys absent from newParams are kept.
     */
    void applyParams(NetworkStreamParams newParams) {
        for (Map.Entry<String, List<String>> entry : newParams._props.entrySet()) {
            List<String> values = entry.getValue();
            for (String value: values) {
                String name = entry.getKey();
                if ("custom_header".equals(name)) {
        		    addProperty(name, value);
                } else {
                    setProperty(name, value);
                }
            }
        }
    }

}
