/*
 * Local-only customer entity whose two fields are read and written through bean accessors or by
 * attribute id, 1 for id and 2 for name, as CUSTOMER declares them.
 */
package com.example.model;

import com.sybase.persistence.AbstractLocalEntity;

/** A local-only entity (table "co_customer"): id (key) and name. */
public class Customer extends AbstractLocalEntity {
    private int id;
    private String name;

    public Customer() {
        setClassMetaData(DemoMetaData.CUSTOMER);
    }

    public int getId() { return id; }
    /**
     * The bean setters mark the entity dirty; the attribute setters below assign the fields
     * without touching _isDirty.
     */
    public void setId(int value) { id = value; _isDirty = true; }
    public String getName() { return name; }
    public void setName(String value) { name = value; _isDirty = true; }

    @Override
    public int getAttributeInt(int id) {
        return id == 1 ? getId() : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 1) this.id = value; else super.setAttributeInt(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 2 ? getName() : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 2) name = value; else super.setAttributeString(id, value);
    }
}
