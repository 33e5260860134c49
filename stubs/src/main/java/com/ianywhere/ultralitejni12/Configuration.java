// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Settings for opening or creating a database.
 */
public abstract class Configuration {
    int pageSize;
    String password = "";

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The engine's address of the database, with its settings. */
    abstract String url();

    /** The engine's password: the file key (when encrypted) before the user password. */
    abstract String enginePassword();

    /** The database's own file, which is there while the database is. */
    abstract java.io.File file();

    /** Whether the database's file is there. */
    abstract boolean exists();

    /** Settings that apply when the database is created. */
    abstract String getCreationString();
}
