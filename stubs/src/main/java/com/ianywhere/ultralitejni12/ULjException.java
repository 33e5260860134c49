// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.sql.SQLException;

/**
 * The database's checked error, carrying its error code. Engine errors that the callers branch on
 * get their codes (-141 table not found, -954 database file not found); others carry the engine's
 * own code, negated.
 */
public class ULjException extends Exception {
    private final int errorCode;

    ULjException(int errorCode, String message, Throwable cause) {
        super("Error[" + errorCode + "]: " + message, cause);
        this.errorCode = errorCode;
    }

    static ULjException from(SQLException ex) {
        int code;
        switch (ex.getErrorCode()) {
        case 42102: code = -141; break;
        case 90146: code = -954; break;
        default: code = -ex.getErrorCode();
        }
        return new ULjException(code, ex.getMessage(), ex);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
