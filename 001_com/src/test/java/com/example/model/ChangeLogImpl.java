/*
 * Read-only entity for a downloaded change log row. Its fields are filled only through the
 * setAttribute methods, keyed by attribute id, and the plain getters read those same fields. The
 * metadata comes from DemoMetaData.INSTANCE under the name "ChangeLogImpl".
 */
package com.example.model;

import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.ChangeLog;

/** A change log row, downloaded from the server: entity type and key of a changed object, its operation and root. */
public class ChangeLogImpl extends AbstractReadOnlyEntity implements ChangeLog {
    private int entityType;
    private long surrogateKey;
    private char operationType;
    private int rootEntityType;
    private long rootSurrogateKey;

    public ChangeLogImpl() {
        setClassMetaData(DemoMetaData.INSTANCE.getEntity("ChangeLogImpl"));
    }

    public int getEntityType() { return entityType; }
    public long getSurrogateKey() { return surrogateKey; }
    public char getOperationType() { return operationType; }
    public int getRootEntityType() { return rootEntityType; }
    public long getRootSurrogateKey() { return rootSurrogateKey; }

    /**
     * Ids follow the ChangeLogImpl metadata: 1 and 4 are the ints, 2 and 5 the longs, 3 the char;
     * any other id falls to the superclass.
     */
    @Override
    public int getAttributeInt(int id) {
        return id == 1 ? entityType : id == 4 ? rootEntityType : super.getAttributeInt(id);
    }

    /**
     * The setters use the same mapping, so a value set under id 4 is read back by
     * getAttributeInt(4) and getRootEntityType.
     */
    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 1) entityType = value; else if (id == 4) rootEntityType = value; else super.setAttributeInt(id, value);
    }

    @Override
    public long getAttributeLong(int id) {
        return id == 2 ? surrogateKey : id == 5 ? rootSurrogateKey : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 2) surrogateKey = value; else if (id == 5) rootSurrogateKey = value; else super.setAttributeLong(id, value);
    }

    @Override
    public char getAttributeChar(int id) {
        return id == 3 ? operationType : super.getAttributeChar(id);
    }

    @Override
    public void setAttributeChar(int id, char value) {
        if (id == 3) operationType = value; else super.setAttributeChar(id, value);
    }
}
