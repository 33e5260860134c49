// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.util.UUID;

/**
 * A UUID value, read and written in its hyphenated text form.
 */
public class UUIDValue {
    UUID value;

    UUIDValue(UUID value) {
        this.value = value;
    }

    public String getString() throws ULjException {
        return value.toString();
    }

    public void set(String text) throws ULjException {
        try {
            value = UUID.fromString(text);
        } catch (IllegalArgumentException ex) {
            throw new ULjException(-157, "cannot convert '" + text + "' to a UUID", ex);
        }
    }
}
