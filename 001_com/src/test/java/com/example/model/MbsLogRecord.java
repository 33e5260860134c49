/*
 * Keeps an MBS log record as a synchronized entity laid out as MbsDemoMetaData describes
 * LogRecordImpl: long 1 messageId, int 2 level and 3 code, strings 4 to 8, and date-time 9
 * timestamp. The five strings live in one array indexed directly by attribute id, so the string
 * attribute methods need no switch.
 */
package com.example.model;

import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.LogRecord;

import java.sql.Timestamp;

/** The MBS model's log record (entity "LogRecordImpl"), sent to and received from the server. */
public class MbsLogRecord extends AbstractEntity implements LogRecord {
    private long messageId;
    private int level;
    private int code;
    private Timestamp timestamp;
    /**
     * The array has nine slots so that ids 4 to 8 index it directly; slots 0 to 3 stay unused.
     */
    private final String[] texts = new String[9]; // by attribute id: 4 message ... 8 requestId

    public MbsLogRecord() {
        setClassMetaData(MbsDemoMetaData.LOG_RECORD);
    }

    public int getLevel() { return level; }
    public void setLevel(int value) { level = value; _isDirty = true; }
    /**
     * The public setters mark the entity dirty, but the attribute setters below do not.
     */
    public String getMessage() { return texts[4]; }
    public void setMessage(String value) { texts[4] = value; _isDirty = true; }
    public Timestamp getTimestamp() { return timestamp; }
    public void setTimestamp(Timestamp value) { timestamp = value; _isDirty = true; }
    /**
     * code and the last four strings have getters only, so they are set only through the attribute
     * methods.
     */
    public int getCode() { return code; }
    public String getComponent() { return texts[5]; }
    public String getEntityKey() { return texts[6]; }
    public String getOperation() { return texts[7]; }
    public String getRequestId() { return texts[8]; }

    @Override
    public long getAttributeLong(int id) {
        return id == 1 ? messageId : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) messageId = value; else super.setAttributeLong(id, value);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 2 ? level : id == 3 ? code : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 2) level = value; else if (id == 3) code = value; else super.setAttributeInt(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        // The range check keeps ids outside 4 to 8 away from the array; for example, id 9 goes to
        // the superclass instead of past the array's end.
        return id >= 4 && id <= 8 ? texts[id] : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id >= 4 && id <= 8) texts[id] = value; else super.setAttributeString(id, value);
    }

    @Override
    public Timestamp getAttributeDateTime(int id) {
        return id == 9 ? timestamp : super.getAttributeDateTime(id);
    }

    @Override
    public void setAttributeDateTime(int id, Timestamp value) {
        if (id == 9) timestamp = value; else super.setAttributeDateTime(id, value);
    }
}
