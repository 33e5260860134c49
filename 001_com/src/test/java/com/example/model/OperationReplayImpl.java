package com.example.model;

import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.BigString;
import com.sybase.persistence.OperationReplay;
import com.sybase.persistence.internal.BigStringImpl;

/** An operation replay row: a submitted change, its entity as JSON in the big string "parameters", and its outcome. */
public class OperationReplayImpl extends AbstractReadOnlyEntity implements OperationReplay {
    private long id;
    private final String[] strings = new String[9]; // attributes 2..8: remoteId .. exception
    private final BigStringImpl parameters = new BigStringImpl(this, "parameters");
    private long parametersLength;
    private boolean completed;

    public OperationReplayImpl() {
        setClassMetaData(DemoMetaData.INSTANCE.getEntity("OperationReplay"));
    }

    public String getRemoteId() { return strings[2]; }
    public void setRemoteId(String value) { strings[2] = value; }
    public String getComponent() { return strings[3]; }
    public void setComponent(String value) { strings[3] = value; }
    public String getEntityKey() { return strings[4]; }
    public void setEntityKey(String value) { strings[4] = value; }
    public String getOperation() { return strings[5]; }
    public void setOperation(String value) { strings[5] = value; }
    public String getAttributes() { return strings[6]; }
    public void setAttributes(String value) { strings[6] = value; }
    public String getReplayLog() { return strings[7]; }
    public void setReplayLog(String value) { strings[7] = value; }
    public String getException() { return strings[8]; }
    public void setException(String value) { strings[8] = value; }
    public String getParameters() { return parameters.getValue(); }
    public void setParameters(String value) { parameters.setValue(value); }
    public boolean getCompleted() { return completed; }
    public void setCompleted(boolean value) { completed = value; }
    public void saveErrorInfo() { save(); }

    @Override
    public long getAttributeLong(int id) {
        return id == 1 ? this.id : id == 10 ? parametersLength : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) this.id = value; else if (id == 10) parametersLength = value; else super.setAttributeLong(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id >= 2 && id <= 8 ? strings[id] : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id >= 2 && id <= 8) strings[id] = value; else super.setAttributeString(id, value);
    }

    @Override
    public boolean getAttributeBoolean(int id) {
        return id == 11 ? completed : super.getAttributeBoolean(id);
    }

    @Override
    public void setAttributeBoolean(int id, boolean value) {
        if (id == 11) completed = value; else super.setAttributeBoolean(id, value);
    }

    @Override
    public BigString getAttributeNullableBigString(int id) {
        return id == 9 ? parameters : super.getAttributeNullableBigString(id);
    }
}
