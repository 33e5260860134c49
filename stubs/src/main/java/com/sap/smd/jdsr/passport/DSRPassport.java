/*
 * Stand-in for the outside jDSR library's binary passport (version 3), which can't be had: a small
 * working replacement written from this project's callers. The fixed part is kept as its bytes;
 * the variable part is kept as it came, so that a decoded passport encodes back to the same bytes.
 * Numbers are big-endian except the trace flag, which is little-endian.
 */
package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DSRPassport {

    static final byte[] EYE_CATCHER = {0x2A, 0x54, 0x48, 0x2A};
    static final int VERSION = 3;
    /** Length of the fixed part, up to the variable parts. */
    static final int FIXED_LENGTH = 226;

    static final int OFF_VERSION = 4, OFF_LENGTH = 5, OFF_TRACE_FLAG = 7, OFF_SYSTEM_ID = 9, OFF_SERVICE = 41,
            OFF_USER_ID = 43, OFF_ACTION = 75, OFF_ACTION_TYPE = 115, OFF_PREV_SYSTEM_ID = 117, OFF_TRANS_ID = 149,
            OFF_CLIENT = 181, OFF_SYSTEM_TYPE = 184, OFF_ROOT_CONTEXT_ID = 186, OFF_CONNECTION_ID = 202,
            OFF_CONNECTION_COUNTER = 218, OFF_VAR_COUNT = 222, OFF_VAR_OFFSET = 224;

    final byte[] fixed = new byte[FIXED_LENGTH];
    byte[] varPart = new byte[0];

    public DSRPassport() {
        System.arraycopy(EYE_CATCHER, 0, fixed, 0, 4);
        fixed[OFF_VERSION] = VERSION;
        Arrays.fill(fixed, OFF_SYSTEM_ID, OFF_SERVICE, (byte) ' ');
        Arrays.fill(fixed, OFF_USER_ID, OFF_ACTION_TYPE, (byte) ' ');
        Arrays.fill(fixed, OFF_PREV_SYSTEM_ID, OFF_SYSTEM_TYPE, (byte) ' ');
        putInt(OFF_VAR_OFFSET, 2, FIXED_LENGTH);
    }

    // ---- numbers ----

    int getInt(int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (fixed[off + i] & 0xFF);
        }
        return v;
    }

    void putInt(int off, int len, int v) {
        for (int i = len - 1; i >= 0; i--, v >>>= 8) {
            fixed[off + i] = (byte) v;
        }
    }

    public int getTraceFlag() {
        return (fixed[OFF_TRACE_FLAG] & 0xFF) | ((fixed[OFF_TRACE_FLAG + 1] & 0xFF) << 8);
    }

    public void setTraceFlagInternal(int traceFlag) {
        fixed[OFF_TRACE_FLAG] = (byte) traceFlag;
        fixed[OFF_TRACE_FLAG + 1] = (byte) (traceFlag >> 8);
    }

    public int getService() {
        return getInt(OFF_SERVICE, 2);
    }

    public void setServiceTypeInternal(int service) {
        putInt(OFF_SERVICE, 2, service);
    }

    public int getActionType() {
        return getInt(OFF_ACTION_TYPE, 2);
    }

    public void setActionTypeInternal(int actionType) {
        putInt(OFF_ACTION_TYPE, 2, actionType);
    }

    public int getSystemType() {
        return getInt(OFF_SYSTEM_TYPE, 2);
    }

    public void setSystemTypeInternal(int systemType) {
        putInt(OFF_SYSTEM_TYPE, 2, systemType);
    }

    public int getConnectionCounter() {
        return getInt(OFF_CONNECTION_COUNTER, 4);
    }

    public void setConnectionCounterInternal(int counter) {
        putInt(OFF_CONNECTION_COUNTER, 4, counter);
    }

    public int getVarItemsCount() {
        return getInt(OFF_VAR_COUNT, 2);
    }

    public int getVarItemsLength() {
        return varPart.length;
    }

    // ---- text and byte fields ----

    byte[] bytes(int from, int to) {
        return Arrays.copyOfRange(fixed, from, to);
    }

    /** Copies the value into the field, cut to its length and padded with the given byte. */
    void putBytes(int from, int to, byte[] value, byte pad) {
        int n = Math.min(value.length, to - from);
        System.arraycopy(value, 0, fixed, from, n);
        Arrays.fill(fixed, from + n, to, pad);
    }

    /** Text of a field without its trailing spaces and NULs. */
    String text(int from, int to) {
        int end = to;
        while (end > from && (fixed[end - 1] == ' ' || fixed[end - 1] == 0)) {
            end--;
        }
        return new String(fixed, from, end - from, StandardCharsets.ISO_8859_1);
    }

    void putText(int from, int to, String value) {
        putBytes(from, to, value.getBytes(StandardCharsets.ISO_8859_1), (byte) ' ');
    }

    public String getCompName() {
        return text(OFF_SYSTEM_ID, OFF_SERVICE);
    }

    public byte[] getSystemIdBytes() {
        return bytes(OFF_SYSTEM_ID, OFF_SERVICE);
    }

    public void setSystemIdInternal(String systemId) {
        putText(OFF_SYSTEM_ID, OFF_SERVICE, systemId);
    }

    public String getUserId() {
        return text(OFF_USER_ID, OFF_ACTION);
    }

    public void setUserIdInternal(String userId) {
        putText(OFF_USER_ID, OFF_ACTION, userId);
    }

    public String getAction() {
        return text(OFF_ACTION, OFF_ACTION_TYPE);
    }

    public void setActionInternal(String action) {
        putText(OFF_ACTION, OFF_ACTION_TYPE, action);
    }

    public String getPrevCompName() {
        return text(OFF_PREV_SYSTEM_ID, OFF_TRANS_ID);
    }

    public byte[] getPrevSystemIdBytes() {
        return bytes(OFF_PREV_SYSTEM_ID, OFF_TRANS_ID);
    }

    public void setPrevSystemIdInternal(String prevSystemId) {
        putText(OFF_PREV_SYSTEM_ID, OFF_TRANS_ID, prevSystemId);
    }

    public String getTransId() {
        return text(OFF_TRANS_ID, OFF_CLIENT);
    }

    public byte[] getTransIdBytes() {
        return bytes(OFF_TRANS_ID, OFF_CLIENT);
    }

    public void setTransIdInternal(String transId) {
        putText(OFF_TRANS_ID, OFF_CLIENT, transId);
    }

    public String getClientNumber() {
        return text(OFF_CLIENT, OFF_SYSTEM_TYPE);
    }

    public void setClientBytesInternal(byte[] client) {
        putBytes(OFF_CLIENT, OFF_SYSTEM_TYPE, client, (byte) ' ');
    }

    public byte[] getRootContextIdBytes() {
        return bytes(OFF_ROOT_CONTEXT_ID, OFF_CONNECTION_ID);
    }

    public String getRootContextIdHex() {
        return ConvertHelper.byteArrayToHex(getRootContextIdBytes());
    }

    public void setRootContextIdBytesInternal(byte[] id) {
        putBytes(OFF_ROOT_CONTEXT_ID, OFF_CONNECTION_ID, id, (byte) 0);
    }

    public byte[] getConnectionIdBytes() {
        return bytes(OFF_CONNECTION_ID, OFF_CONNECTION_COUNTER);
    }

    public String getConnectionIdHex() {
        return ConvertHelper.byteArrayToHex(getConnectionIdBytes());
    }

    public void setConnectionIdBytesInternal(byte[] id) {
        putBytes(OFF_CONNECTION_ID, OFF_CONNECTION_COUNTER, id, (byte) 0);
    }

    /** The passport as it goes over the wire. */
    public byte[] getNetPassport() {
        return EncodeDecode.encodeBytePassport(this);
    }
}
