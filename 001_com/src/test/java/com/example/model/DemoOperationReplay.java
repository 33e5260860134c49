/*
 * Read-only OperationReplay entity with metadata from RbsModel's "OperationReplay" entity.
 * Attribute 1 is the long id, 2 to 9 are nullable strings in one array, and 10 is the completed
 * flag. The named accessors share those slots, so getReplayLog and getAttributeNullableString(8)
 * return the same value.
 */
package com.example.model;

import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.OperationReplay;

/**
 * A queued operation for the server to replay (entity OperationReplay): the server writes back
 * whether it completed, and its log and exception.
 */
public class DemoOperationReplay extends AbstractReadOnlyEntity implements OperationReplay {
    private long id;
    private final String[] text = new String[10]; // remoteId 2 .. exception 9, by attribute id
    private boolean completed;

    public DemoOperationReplay() {
        setClassMetaData(RbsModel.meta("OperationReplay"));
    }

    @Override
    public long getAttributeLong(int id) {
        return id == 1 ? this.id : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long v) {
        if (id == 1) this.id = v; else super.setAttributeLong(id, v);
    }

    @Override
    public String getAttributeNullableString(int id) {
        // Ids outside 2 to 9 go to the superclass, so slots 0 and 1 of the array are never read
        // here.
        return id >= 2 && id <= 9 ? text[id] : super.getAttributeNullableString(id);
    }

    @Override
    public void setAttributeNullableString(int id, String v) {
        if (id >= 2 && id <= 9) text[id] = v; else super.setAttributeNullableString(id, v);
    }

    /**
     * Only id 10 is kept here; any other boolean id falls to the superclass.
     */
    @Override
    public boolean getAttributeBoolean(int id) {
        return id == 10 ? completed : super.getAttributeBoolean(id);
    }

    @Override
    public void setAttributeBoolean(int id, boolean v) {
        if (id == 10) completed = v; else super.setAttributeBoolean(id, v);
    }

    public String getRemoteId() { return text[2]; }
    public void setRemoteId(String v) { text[2] = v; }
    public String getComponent() { return text[3]; }
    public void setComponent(String v) { text[3] = v; }
    public String getEntityKey() { return text[4]; }
    public void setEntityKey(String v) { text[4] = v; }
    public String getAttributes() { return text[5]; }
    public void setAttributes(String v) { text[5] = v; }
    public String getOperation() { return text[6]; }
    public void setOperation(String v) { text[6] = v; }
    public String getParameters() { return text[7]; }
    public void setParameters(String v) { text[7] = v; }
    public String getReplayLog() { return text[8]; }
    public void setReplayLog(String v) { text[8] = v; }
    public String getException() { return text[9]; }
    public void setException(String v) { text[9] = v; }
    public boolean getCompleted() { return completed; }
    public void setCompleted(boolean v) { completed = v; }

    /**
     * Delegates to save with no extra steps, so the replay log and exception must be set before
     * calling it.
     */
    public void saveErrorInfo() {
        save();
    }
}
