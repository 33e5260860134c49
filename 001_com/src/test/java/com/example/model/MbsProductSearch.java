/*
 * Holds one product search request whose values the runtime moves by attribute number: 1 searchId,
 * 2 entityType, 3 name and 4 searchTime, with any other number passed to AbstractEntity. Only name
 * has a typed setter, and it marks the search dirty; searchId and searchTime are only read through
 * typed getters and are set through the attribute setters.
 */
package com.example.model;

import com.sybase.persistence.AbstractEntity;

import java.sql.Timestamp;

/** A backend search of products by name: sent to the server, its results kept as result rows. */
public class MbsProductSearch extends AbstractEntity {
    private long searchId;
    /**
     * Every new search starts with "Product", and attribute 2 can overwrite it.
     */
    private String entityType = "Product";
    private String name;
    private Timestamp searchTime;

    public MbsProductSearch() {
        setClassMetaData(MbsDemoMetaData.PRODUCT_SEARCH);
    }

    public long getSearchId() { return searchId; }
    public void setName(String value) { name = value; _isDirty = true; }
    public Timestamp getSearchTime() { return searchTime; }

    @Override
    public long getAttributeLong(int id) {
        return id == 1 ? searchId : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) searchId = value; else super.setAttributeLong(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        // Two string attributes share this method, so the number picks the field: 2 gives
        // entityType and 3 gives name.
        return id == 2 ? entityType : id == 3 ? name : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 2) entityType = value; else if (id == 3) name = value; else super.setAttributeString(id, value);
    }

    @Override
    public Timestamp getAttributeDateTime(int id) {
        return id == 4 ? searchTime : super.getAttributeDateTime(id);
    }

    @Override
    public void setAttributeDateTime(int id, Timestamp value) {
        if (id == 4) searchTime = value; else super.setAttributeDateTime(id, value);
    }
}
