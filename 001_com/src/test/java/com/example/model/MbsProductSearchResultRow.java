/*
 * Holds one search result row that has no typed accessors, so all its values move by attribute
 * number: 1 searchId, 2 resultId, 3 jsonData and 4 the row's own id. Other numbers go to
 * AbstractLocalEntity.
 */
package com.example.model;

import com.sybase.persistence.AbstractLocalEntity;

/** One result of a product search, as the server's JSON row, under a local key. */
public class MbsProductSearchResultRow extends AbstractLocalEntity {
    private long id;
    private long searchId;
    private int resultId;
    private String jsonData;

    public MbsProductSearchResultRow() {
        setClassMetaData(MbsDemoMetaData.PRODUCT_SEARCH_RESULT_ROW);
    }

    @Override
    public long getAttributeLong(int id) {
        // Long attribute 1 is searchId and the row's own id is attribute 4, so the numbering
        // differs from MbsProduct, where 1 is id.
        return id == 1 ? searchId : id == 4 ? this.id : super.getAttributeLong(id);
    }

    @Override
    public void setAttributeLong(int id, long value) {
        if (id == 1) searchId = value; else if (id == 4) this.id = value; else super.setAttributeLong(id, value);
    }

    @Override
    public int getAttributeInt(int id) {
        return id == 2 ? resultId : super.getAttributeInt(id);
    }

    @Override
    public void setAttributeInt(int id, int value) {
        if (id == 2) resultId = value; else super.setAttributeInt(id, value);
    }

    @Override
    public String getAttributeString(int id) {
        return id == 3 ? jsonData : super.getAttributeString(id);
    }

    @Override
    public void setAttributeString(int id, String value) {
        if (id == 3) jsonData = value; else super.setAttributeString(id, value);
    }
}
