/*
 * A typed list of attribute metadata built on GenericList, with array-style helpers: indexed item
 * access, chainable addThis, slice into a new list, and push and pop at the end.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class AttributeMetaDataList extends GenericList<AttributeMetaData> {

    // Optional finishInit method
    public AttributeMetaDataList finishInit() {
        return this;
    }

    public AttributeMetaDataList() {
        // do nothing
    }

    public AttributeMetaDataList(int capacity) {
        super(capacity);
    }

    /**
     * Plain positional read through the base get.
     */
    public AttributeMetaData item(int index) {
        return super.get(index);
    }

    public AttributeMetaDataList addThis(AttributeMetaData item) {
        add(item);
        return this;
    }

    /**
     * The new list is pre-sized to finish - start and filled by addSlice from this list. The
     * original list is not changed.
     */
    public AttributeMetaDataList slice(int start, int finish) {
        AttributeMetaDataList items = new AttributeMetaDataList(finish - start);
        items.addSlice(this, start, finish);
        return items;
    }

    /**
     * Returns the size after adding; pushing onto a list of 3 returns 4.
     */
    public int push(AttributeMetaData item) {
        add(item);
        return size();
    }

    /**
     * Removes and returns the last item; an empty list gives index -1.
     */
    public AttributeMetaData pop() {
        return remove(size() - 1);
    }

}
