// Replacement of the messaging client (stubs/): a binary value of a remote call, held in memory,
// read whole or in pieces.
package com.sybase.mo;

public class MoBinary {
    private final byte[] data;
    private int position;

    MoBinary(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() throws MoException {
        return data;
    }

    public int getSize() {
        return data.length;
    }

    /** Always true: the whole value arrived with the call. */
    public boolean isMaterialized() {
        return true;
    }

    public void materialize() throws MoException {
    }

    /** Copies the next bytes into buf; returns how many, 0 at the end. */
    public synchronized int readStream(byte[] buf, int len) throws MoException {
        int count = Math.min(Math.min(len, buf.length), data.length - position);
        System.arraycopy(data, position, buf, 0, count);
        position += count;
        return count;
    }

    /** Nothing is held outside memory, so there is nothing to release. */
    public void releaseCookie() {
    }
}
