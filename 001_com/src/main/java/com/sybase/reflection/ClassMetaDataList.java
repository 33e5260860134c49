package com.sybase.reflection;

import com.sybase.collections.GenericList;

/**
 * A list of class metadatas
 */
public class ClassMetaDataList extends GenericList<ClassMetaData> {


    /**
     * Lets the list end a chained init expression; no work is done.
     */
    public ClassMetaDataList finishInit() {
        return this;
    }

    /** Simple Constructor */
    public ClassMetaDataList() {
        super();
    }

    /**
     * Constructor with capacity
     *
     * @param capacity (see ArrayList)
     */
    public ClassMetaDataList(int capacity) {
        super(capacity);
    }

    public ClassMetaData item(int index) {
        return super.get(index);
    }

    /**
     * Add an item to this list
     * @param item metadata to be added
     * @return this object
     */
    public ClassMetaDataList addThis(ClassMetaData item) {
        add(item);
        return this;
    }

    /**
     * Get a part of the ClassMetaDataList as a new ClassMetaDataList.
     *
     * @param start get metadata from this index
     * @param finish until this one
     * @return a new ClassMetaDataList
     */
    public ClassMetaDataList slice(int start, int finish) {
        // The new list's capacity is finish minus start, so finish is exclusive and must not be
        // less than start.
        ClassMetaDataList items = new ClassMetaDataList(finish - start);
        items.addSlice(this, start, finish);
        return items;
    }

    /** append an item and return the new size */
    public int push(ClassMetaData item) {
        add(item);
        return size();
    }

    /** remove the last element of the collection and return it */
    public ClassMetaData pop() {
        return remove(size()-1);
    }
}
