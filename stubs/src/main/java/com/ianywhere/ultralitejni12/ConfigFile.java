// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.io.File;

/**
 * Configuration of a database stored in a file: the file at the given path is there while the
 * database is (its callers test it), and the engine keeps the data beside it, at the path plus
 * ".mv.db".
 */
public class ConfigFile extends Configuration {
    static final String MODE = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE";
    private final String path;
    private int cacheSize;
    private boolean lazyLoadIndexes;
    private String databaseKey;
    private boolean aes;
    private String creationString;

    ConfigFile(String fileName) {
        path = new File(fileName).getAbsolutePath();
    }

    public void setCacheSize(int bytes) {
        cacheSize = bytes;
    }

    /** Kept; the engine loads its indexes on demand anyway. */
    public void setLazyLoadIndexes(boolean lazy) {
        lazyLoadIndexes = lazy;
    }

    public void setDatabaseKey(String key) {
        databaseKey = key;
    }

    public void enableAesDBEncryption() {
        aes = true;
    }

    @Override
    public String getCreationString() {
        return creationString;
    }

    public void setCreationString(String creationString) {
        this.creationString = creationString;
    }

    @Override
    String url() {
        StringBuilder url = new StringBuilder("jdbc:h2:").append(path).append(MODE);
        if (aes) url.append(";CIPHER=AES");
        if (pageSize > 0) url.append(";PAGE_SIZE=").append(pageSize);
        if (cacheSize > 0) url.append(";CACHE_SIZE=").append(Math.max(1, cacheSize / 1024));
        return url.toString();
    }

    @Override
    String enginePassword() {
        String user = password == null ? "" : password;
        return aes ? (databaseKey == null ? "" : databaseKey) + " " + user : user;
    }

    /** The engine keeps the data in its own file beside it, at the path plus ".mv.db". */
    @Override
    File file() {
        return new File(path);
    }

    @Override
    boolean exists() {
        return new File(path + ".mv.db").isFile();
    }

    /** Deletes the database's files. */
    void delete() {
        new File(path + ".mv.db").delete();
        new File(path + ".trace.db").delete();
    }
}
