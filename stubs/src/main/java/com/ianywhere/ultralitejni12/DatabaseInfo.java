// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

/**
 * Facts about a database, read when asked for.
 */
public class DatabaseInfo {
    private final int rowsToUpload;

    DatabaseInfo(int rowsToUpload) {
        this.rowsToUpload = rowsToUpload;
    }

    /** Rows inserted, updated or deleted since their last upload, in the published tables that upload. */
    public int getNumberRowsToUpload() {
        return rowsToUpload;
    }
}
