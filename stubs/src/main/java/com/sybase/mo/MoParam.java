// Replacement of the messaging client (stubs/): one named, typed parameter of a remote call.
// Data types: 0 string, 2 boolean, 6 binary, 7 int32, 25 stream (sent as binary).
package com.sybase.mo;

public class MoParam {
    final String name;
    int type;
    final boolean isOut;
    Object value;

    MoParam(String name, int type, boolean isOut, Object value) {
        this.name = name;
        this.type = type;
        this.isOut = isOut;
        this.value = value;
    }

    public int getDataType() {
        return type;
    }

    public String getString() {
        return (String) value;
    }

    public int getInt() {
        return (Integer) value;
    }

    public MoBinary getBinary() {
        if (value instanceof byte[]) {
            return new MoBinary((byte[]) value);
        }
        return (MoBinary) value;
    }
}
