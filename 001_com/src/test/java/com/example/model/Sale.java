/*
 * Holds one sale for synchronization: id (attribute 1, long, with no typed setter), customerId (2,
 * int) and item (3, string), moved by attribute number, with other numbers passed to
 * AbstractEntity. getLastOperation turns the entity's pending-change code into the name of the
 * operation.
 */
package com.example.model;

import com.sybase.persistence.AbstractEntity;

/**
 * A synchronized entity (pending and original-state rows): id (key, from the local key generator),
 * customerId and item.
 */
public class Sale extends AbstractEntity {
    private long id;
    private int customerId;
    private String item;

    public Sale() {
        // Uses DemoMetaData.SALE, while the Mbs entities take their metadata from MbsDemoMetaData.
        setClassMetaData(DemoMetaData.SALE);
    }

    public long getId() { return id; }
    public int getCustomerId() { return customerId; }
    public void setCustomerId(int value) { customerId = value; _isDirty = true; }
    public String getItem() { return item; }
    public void setItem(String value) { item = value; _isDirty = true; }

    /** The operation that the server replays for this entity's pending change. */
    @Override
    public String getLastOperation() {
        char change = getPendingChange();
        // Any code other than create or delete, including a row with no pending change, gives
        // "update"; for example, PENDING_DELETE gives "delete".
        return change == PENDING_CREATE ? "create" : change == PENDING_DELETE ? "delete" : "update";
    }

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
        return id == 2 ? customerId : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 2) customerId = value; else super.setAttributeInt(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 3 ? item : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 3) item = value; else super.setAttributeString(id, value);
    }
}
