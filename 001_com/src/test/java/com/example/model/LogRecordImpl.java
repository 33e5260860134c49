/*
 * Keeps a client log record as a synchronized entity whose fields the framework reads and writes
 * by attribute id. The long is id 1, the ints are 2 level and 3 code, the strings are 4 message, 6
 * component, 7 entityKey, 8 operation and 9 requestId, and the date-time is 5 timestamp. Each
 * override handles its own ids and hands any other id to AbstractEntity. The constructor looks up
 * the metadata by name in DemoMetaData.
 */
package com.example.model;

import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.LogRecord;

import java.sql.Timestamp;

/** A log record of the client (synchronized, pending until submitted). */
public class LogRecordImpl extends AbstractEntity implements LogRecord {
    /**
     * The id has no public accessor, so only getAttributeLong and setAttributeLong with id 1 reach
     * it.
     */
    private long id;
    private int level;
    private int code;
    private String message;
    private Timestamp timestamp;
    private String component;
    private String entityKey;
    private String operation;
    private String requestId;

    public LogRecordImpl() {
        setClassMetaData(DemoMetaData.INSTANCE.getEntity("LogRecordImpl"));
    }

    public int getLevel() { return level; }
    /**
     * The public setters set _isDirty, while the attribute setters below assign without it.
     */
    public void setLevel(int value) { level = value; _isDirty = true; }
    public int getCode() { return code; }
    public void setCode(int value) { code = value; _isDirty = true; }
    public String getMessage() { return message; }
    public void setMessage(String value) { message = value; _isDirty = true; }
    public Timestamp getTimestamp() { return timestamp; }
    public void setTimestamp(Timestamp value) { timestamp = value; _isDirty = true; }
    public String getOperation() { return operation; }
    /**
     * component, entityKey and requestId have public setters but no getters here, so they can be
     * read only through getAttributeString.
     */
    public void setComponent(String value) { component = value; _isDirty = true; }
    public void setEntityKey(String value) { entityKey = value; _isDirty = true; }
    public void setRequestId(String value) { requestId = value; _isDirty = true; }

    @Override
    public long getAttributeLong(int id) {
        return id == 1 ? this.id : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) this.id = value; else super.setAttributeLong(id, value);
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
    public Timestamp getAttributeDateTime(int id) {
        return id == 5 ? timestamp : super.getAttributeDateTime(id);
    }

    @Override
    public void setAttributeDateTime(int id, Timestamp value) {
        if (id == 5) timestamp = value; else super.setAttributeDateTime(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        // The string ids are 4 and 6 to 9. Id 5 is absent here because it is the timestamp, which
        // the date-time methods handle.
        switch (id) {
            case 4: return message;
            case 6: return component;
            case 7: return entityKey;
            case 8: return operation;
            case 9: return requestId;
            default: return super.getAttributeString(id);
        }
    }

    @Override
    public void setAttributeString(int id, String value) {
        switch (id) {
            case 4: message = value; break;
            case 6: component = value; break;
            case 7: entityKey = value; break;
            case 8: operation = value; break;
            case 9: requestId = value; break;
            default: super.setAttributeString(id, value);
        }
    }
}
