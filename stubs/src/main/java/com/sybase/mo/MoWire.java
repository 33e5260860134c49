// Replacement of the messaging client (stubs/): the byte format shared by MessagingClientLib and
// StandInMessagingServer. Values are tagged ('n' null, 's' string, 'i' int, 'b' boolean,
// 'y' bytes); a parameter is name, type, out flag and value. Server-to-client items are
// 'c' configuration value, 'm' call of a client object, 'p' push notification, 's' state.
package com.sybase.mo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class MoWire {
    private MoWire() {
    }

    static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte('n');
        } else if (value instanceof String) {
            out.writeByte('s');
            writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof Integer) {
            out.writeByte('i');
            out.writeInt((Integer) value);
        } else if (value instanceof Boolean) {
            out.writeByte('b');
            out.writeBoolean((Boolean) value);
        } else if (value instanceof byte[]) {
            out.writeByte('y');
            writeBytes(out, (byte[]) value);
        } else if (value instanceof MoBinary) {
            writeValue(out, bytesOf((MoBinary) value));
        } else if (value instanceof InputStream) {
            writeValue(out, readAll((InputStream) value));
        } else {
            throw new IOException("cannot send a " + value.getClass().getName());
        }
    }

    static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
        case 'n':
            return null;
        case 's':
            return new String(readBytes(in), StandardCharsets.UTF_8);
        case 'i':
            return in.readInt();
        case 'b':
            return in.readBoolean();
        case 'y':
            return readBytes(in);
        default:
            throw new IOException("bad value tag " + tag);
        }
    }

    static String readString(DataInputStream in) throws IOException {
        return (String) readValue(in);
    }

    static void writeParams(DataOutputStream out, MoParamList list, boolean outputsOnly) throws IOException {
        int count = 0;
        for (MoParam param : list.params) {
            count += !outputsOnly || param.isOut ? 1 : 0;
        }
        out.writeInt(count);
        for (MoParam param : list.params) {
            if (!outputsOnly || param.isOut) {
                writeValue(out, param.name);
                out.writeInt(param.type);
                out.writeBoolean(param.isOut);
                writeValue(out, param.value);
            }
        }
    }

    /** Reads parameters; binary values become MoBinary when asked. */
    static MoParamList readParams(DataInputStream in, boolean binaries) throws IOException {
        MoParamList list = new MoParamList();
        for (int count = in.readInt(); count > 0; count--) {
            String name = readString(in);
            int type = in.readInt();
            boolean isOut = in.readBoolean();
            Object value = readValue(in);
            if (binaries && value instanceof byte[]) {
                value = new MoBinary((byte[]) value);
            }
            list.params.add(new MoParam(name, type, isOut, value));
        }
        return list;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf, 0, buf.length); n >= 0; n = in.read(buf, 0, buf.length)) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static byte[] bytesOf(MoBinary binary) throws IOException {
        try {
            return binary.getBytes();
        } catch (MoException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
