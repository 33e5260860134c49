/*
 * Holds one product row for the runtime, which reads and writes its fields by attribute number
 * through the getAttribute and setAttribute overrides: 1 is id, 2 is name and 3 is price. Any
 * other number is passed on to AbstractEntity. The typed setters also mark the entity dirty, while
 * the attribute setters only store the value.
 */
package com.example.model;

import com.sybase.persistence.AbstractEntity;

/** A synchronized entity of the MBS model: id (key, from the server's key batches), name and price. */
public class MbsProduct extends AbstractEntity {
    private long id;
    private String name;
    private int price;

    public MbsProduct() {
        // Binds the instance to the product class metadata, whose attribute numbers must match the
        // ones the overrides below answer.
        setClassMetaData(MbsDemoMetaData.PRODUCT);
    }

    public long getId() { return id; }
    public void setId(long value) { id = value; _isDirty = true; }
    public String getName() { return name; }
    public void setName(String value) { name = value; _isDirty = true; }
    public int getPrice() { return price; }
    public void setPrice(int value) { price = value; _isDirty = true; }

    @Override
    public long getAttributeLong(int id) {
        // Only number 1 is answered here; for example, getAttributeLong(2) goes to the superclass,
        // since attribute 2 is the string name.
        return id == 1 ? this.id : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) this.id = value; else super.setAttributeLong(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 2 ? name : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 2) name = value; else super.setAttributeString(id, value);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 3 ? price : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 3) price = value; else super.setAttributeInt(id, value);
    }
}
